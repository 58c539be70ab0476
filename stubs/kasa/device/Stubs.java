/*
 * Stand-in helper: the data of the stand-ins in stubs/ (payment terminal, fiscal printer, Talos),
 * read from stubs/stubs.properties. A Java system property of the same name overrides a key.
 */
package kasa.device;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Stubs {
  private static final Properties DATA = new Properties();

  static {
    try(Reader r = new InputStreamReader(Stubs.class.getResourceAsStream("/stubs.properties"), StandardCharsets.UTF_8)) {
      DATA.load(r);
    } catch(IOException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public static String get(String key) {
    return System.getProperty(key, DATA.getProperty(key));
  }
}
