package kasa;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Test helper: a fresh program state, and driving the real dialogs from the test thread. */
public class UI {
  /**
   * Each init gets a new in-memory database name so no data carries over; DB_CLOSE_DELAY=-1 keeps
   * it alive between connections.
   */
  private static int db;
  public static Path settings;
  public static Path export;
  public static ByteArrayOutputStream out;

  /** Starts the program's state from kasa.properties with a new in-memory database. */
  public static void init(String... keyValues) throws Exception {
    StringBuilder h = new StringBuilder(Files.readString(Path.of("kasa.properties")));
    export = Files.createTempDirectory("export");
    // Backslashes would be read as escapes in the properties text, so the path uses forward
    // slashes.
    h.append("\nDatabase=jdbc:h2:mem:kasa").append(++db).append(";DB_CLOSE_DELAY=-1\nExportDir=")
        .append(export.toString().replace('\\', '/')).append('\n');
    // Extra keys come after the base file and the database lines.
    for(String kv : keyValues) {
      h.append(kv).append('\n');
    }
    settings = Files.createTempFile("kasa", ".properties");
    Files.writeString(settings, h);
    KasaShare.init(settings.toString());
    out = new ByteArrayOutputStream();
    // Output goes to a new buffer on each init, so offsets taken from printed() are valid only
    // until the next init.
    System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
  }

  public static String printed() {
    return out.toString(StandardCharsets.UTF_8);
  }

  /** Runs a call on the event thread without waiting for it: a modal dialog blocks it. */
  public static <T> CompletableFuture<T> start(Callable<T> call) {
    CompletableFuture<T> f = new CompletableFuture<>();
    // Queued, not awaited. Any Throwable completes the future, so result rethrows it instead of
    // timing out.
    SwingUtilities.invokeLater(() -> {
      try {
        f.complete(call.call());
      } catch(Throwable e) {
        f.completeExceptionally(e);
      }
    });
    return f;
  }

  public static <T> T result(CompletableFuture<T> f) throws Exception {
    // Fails with a TimeoutException after 10 s, for example when a dialog is never closed.
    return f.get(10, TimeUnit.SECONDS);
  }

  /** Runs a call on the event thread and waits for it. */
  public static <T> T on(Callable<T> call) throws Exception {
    // Must not be called on the event thread: it would wait for a task queued behind itself and
    // time out.
    return result(start(call));
  }

  /** Waits for a showing dialog with the title. */
  public static Dialog window(String title) throws Exception {
    // Polls 200 times at 50 ms, about 10 s, searching on the event thread each time.
    for(int i = 0; i < 200; i++) {
      Dialog d = on(() -> {
        for(Window w : Window.getWindows()) {
          if(w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle())) {
            return (Dialog) w;
          }
        }
        return null;
      });
      if(d != null) {
        return d;
      }
      Thread.sleep(50);
    }
    return fail("No window " + title);
  }

  /**
   * Depth-first in component order; the indexes used by field follow this order.
   */
  public static <C extends Component> List<C> all(Container c, Class<C> type) {
    List<C> list = new ArrayList<>();
    for(Component k : c.getComponents()) {
      if(type.isInstance(k)) {
        list.add(type.cast(k));
      }
      if(k instanceof Container) {
        list.addAll(all((Container) k, type));
      }
    }
    return list;
  }

  /** The index-th text field of the window. */
  public static JTextComponent field(Container w, int index) {
    return all(w, JTextComponent.class).get(index);
  }

  public static void type(Container w, int index, String text) throws Exception {
    on(() -> {
      field(w, index).setText(text);
      return null;
    });
  }

  /** Presses a key in the component, as the user would with the focus in it. */
  public static void key(Component c, int keyCode) {
    // Only KEY_PRESSED is sent, and it is queued without waiting, so a modal dialog the key opens
    // does not block the test.
    SwingUtilities.invokeLater(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
  }

  /** Clicks the button whose text starts with text. */
  public static void click(Container w, String text) throws Exception {
    // Takes the first button whose text starts with text and throws if none does. The click is
    // queued so a dialog it opens does not block the test.
    AbstractButton b = on(() -> all(w, AbstractButton.class).stream().filter(k -> k.getText().startsWith(text)).findFirst().orElseThrow());
    SwingUtilities.invokeLater(b::doClick);
  }

  /**
   * Waits for a message titled title, answers it with value (choosing the entry that contains
   * text from its input or list, when given) and returns the message.
   */
  public static String answer(String title, int value, String text) throws Exception {
    Dialog d = window(title);
    JOptionPane pane = all(d, JOptionPane.class).get(0);
    return on(() -> {
      String message = String.valueOf(pane.getMessage());
      if(text != null && pane.getWantsInput()) {
        // With a list, the first entry containing text is chosen; otherwise text itself is
        // entered. setValue then closes the pane.
        pane.setInputValue(pane.getSelectionValues() == null ? text
            : java.util.Arrays.stream(pane.getSelectionValues()).filter(v -> v.toString().contains(text)).findFirst().orElseThrow());
      }
      pane.setValue(value);
      return message;
    });
  }

  public static String answer(String title) throws Exception {
    return answer(title, JOptionPane.OK_OPTION, null);
  }

  /** Waits for the prompt titled title, types text where the keyboard focus settles in it, and presses Enter. */
  public static void typeAndEnter(String title, String text) throws Exception {
    Dialog d = window(title);
    Component owner = null;
    // Waits until two reads 100 ms apart give the same focus owner inside the dialog, for at most
    // 100 tries.
    for(int i = 0; i < 100; i++) {
      Component last = owner;
      owner = on(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
      if(owner != null && owner == last && SwingUtilities.isDescendingFrom(owner, d)) {
        break;
      }
      Thread.sleep(100);
    }
    Component c = owner;
    on(() -> {
      // Each character is sent as KEY_TYPED, then Enter is pressed and released.
      for(char k : text.toCharArray()) {
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, k));
      }
      for(int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED}) {
        c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
      }
      return null;
    });
  }

  /** The rows of a query, each as its values joined by "|". */
  public static List<String> query(String sql) throws Exception {
    List<String> rows = new ArrayList<>();
    try(java.sql.PreparedStatement st = KasaShare.connectionLocal.prepareStatement(sql)) {
      java.sql.ResultSet rs = st.executeQuery();
      while(rs.next()) {
        StringBuilder h = new StringBuilder();
        for(int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
          // A null value appears as the text "null", which the tests match against.
          h.append(i > 1 ? "|" : "").append(rs.getString(i));
        }
        rows.add(h.toString());
      }
    }
    return rows;
  }

  public static String settingsText() throws Exception {
    return Files.readString(settings);
  }

  public static File exportFile() {
    // Takes the first file in the export directory, which init creates empty each time.
    return export.toFile().listFiles()[0];
  }
}
