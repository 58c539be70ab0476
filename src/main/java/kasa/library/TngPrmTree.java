package kasa.library;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Settings tree over Properties with dotted keys. A tree works inside its subtree: getTree("A")
 * reads and writes the keys "A.*".
 */
public class TngPrmTree {
  private final Properties properties;
  /**
   * Empty for the root tree. Otherwise it ends with a dot, e.g. "A.B.".
   */
  private final String prefix;

  private TngPrmTree(Properties properties, String prefix) {
    this.properties = properties;
    this.prefix = prefix;
  }

  public static TngPrmTree load(File file) throws IOException {
    Properties p = new Properties();
    // The file is read as UTF-8, not the ISO-8859-1 that Properties.load(InputStream) uses.
    try(Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
      p.load(r);
    }
    return new TngPrmTree(p, "");
  }

  /** Writes the whole tree, not only this subtree. */
  public void save(File file) throws IOException {
    try(Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
      properties.store(w, null);
    }
  }

  public TngPrmTree getTree(String name) {
    // Subtrees share one Properties object, so a write through any subtree shows in all of them
    // and in save.
    return new TngPrmTree(properties, prefix + name + ".");
  }

  public String getString(String key) {
    return properties.getProperty(prefix + key);
  }

  public int getInt(String key, int defaultValue) {
    String h = getString(key);
    // A missing or empty value gives the default. Surrounding spaces are trimmed. Any other
    // non-number throws NumberFormatException.
    return TngUtilities.isEmpty(h) ? defaultValue : Integer.parseInt(h.trim());
  }

  public void setString(String key, String value) {
    properties.setProperty(prefix + key, value);
  }

  public void setInt(String key, int value) {
    setString(key, Integer.toString(value));
  }

  /** Removes every key of this subtree. */
  public void clear() {
    // The match is by prefix, and the prefix ends with a dot, so "A." spares "AB.x". On the root
    // (empty prefix) this removes every key.
    properties.keySet().removeIf(k -> ((String) k).startsWith(prefix));
  }
}
