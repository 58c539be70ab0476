/*
 * Drives each terminal settings panel through its real dialog. open loads the type's settings
 * subtree into the panel and checks the defaults it shows. The main test types new values, saves
 * with the service password, reloads the program from the written file and compares the created
 * terminal's info. refused shows that a wrong password or an empty required field leaves the
 * settings file untouched.
 */
package kasa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

import kasa.library.TngPrmTree;
import kasa.panel.config.PanelConfigTerminalAxa;
import kasa.panel.config.PanelConfigTerminalBesteron;
import kasa.panel.config.PanelConfigTerminalCsobCz;
import kasa.panel.config.PanelConfigTerminalCsobSk;
import kasa.panel.config.PanelConfigTerminalFiskalPro;
import kasa.panel.config.PanelConfigTerminalGpEcr2;
import kasa.panel.config.PanelConfigTerminalGpeCz;
import kasa.panel.config.PanelConfigTerminalPrintecBase;
import kasa.panel.config.PanelConfigTerminalPrintecCoop;
import kasa.panel.config.PanelConfigTerminalSonetEcr2;
import kasa.swing.TngPanel;

class PanelConfigTerminalTest {

  /** Panel, type, what setData shows for an empty tree, what is typed, the terminal created. */
  private static final Object[][] CASES = {
    {PanelConfigTerminalAxa.class, "AXA", new String[] {"", "", "", ""}, new String[] {"localhost", "APP", "T1", "123456"},
      "Host: localhost\nIdApplication: APP\nIdTerminal: T1\nAxapayCode: 123456"},
    {PanelConfigTerminalBesteron.class, "BESTERON", new String[] {"localhost", "KASA", "T0001"}, new String[] {"localhost", "APP", "T2"},
      "Host: localhost\nIdApplication: APP\nIdTerminal: T2"},
    {PanelConfigTerminalCsobCz.class, "CSOB_CZ", new String[] {"", "26917"}, new String[] {"localhost", "26918"}, "Host: localhost\nPort: 26918"},
    {PanelConfigTerminalCsobSk.class, "CSOB_SK", new String[] {"", "50000"}, new String[] {"localhost", "50001"}, "Host: localhost\nPort: 50001"},
    {PanelConfigTerminalFiskalPro.class, "FISKALPRO", new String[] {""}, new String[] {"localhost"}, "Host: localhost\nPort: 6090"},
    {PanelConfigTerminalGpEcr2.class, "GP_ECR2", new String[] {"", "20008"}, new String[] {"localhost", "20009"}, "Host: localhost\nPort: 20009"},
    {PanelConfigTerminalGpeCz.class, "GPE_CZ", new String[] {"", "2050"}, new String[] {"localhost", "2051"}, "Host: localhost\nPort: 2051"},
    {PanelConfigTerminalPrintecBase.class, "PRINTEC", new String[] {"", "50000", ""}, new String[] {"localhost", "50002", "T3"},
      "Host: localhost\nPort: 50002\nIdTerminal: T3\nIdApplication: SAMPLE_POS"},
    {PanelConfigTerminalPrintecCoop.class, "PRINTEC_COOP", new String[] {"", "50000", ""}, new String[] {"localhost", "50003", "T4"},
      "Host: localhost\nPort: 50003\nIdTerminal: T4\nIdApplication: SAMPLE_POS"},
    {PanelConfigTerminalSonetEcr2.class, "SONET_ECR2", new String[] {"", "1818"}, new String[] {"localhost", "1819"}, "Host: localhost\nPort: 1819"},
  };

  /** Opens the panel on the subtree of its type, as the program's settings hold it. */
  private static CompletableFuture<Boolean> open(Class<?> type, String name, String[] shown) throws Exception {
    // getTree gives the settings under Terminal.<name>, the subtree the panel is expected to edit
    // and save.
    TngPrmTree tree = KasaShare.params.getTree("Terminal." + name);
    // The panel does not know this key, so its absence after saving shows that the save replaces
    // the whole subtree instead of merging into it.
    tree.setString("Old", "x");
    TngPanel panel = (TngPanel) type.getConstructor().newInstance();
    // CASES holds only classes, so the panel is built through reflection; each panel needs a
    // public no-argument constructor and a public setData(TngPrmTree).
    type.getMethod("setData", TngPrmTree.class).invoke(panel, tree);
    // runModal blocks the event thread until the dialog closes, so it is started without waiting,
    // and f later holds its boolean result.
    CompletableFuture<Boolean> f = UI.start(() -> WindowDialog.runModal(panel, 3));
    Dialog d = UI.window(panel.getTitle());
    for(int i = 0; i < shown.length; i++) {
      // shown is what setData put into the leading fields, such as an empty host beside a filled
      // default port, so the defaults are checked before anything is typed.
      assertEquals(shown[i], UI.field(d, i).getText(), name + " field " + i);
    }
    return f;
  }

  @Test
  void everyPanelSavesAndCreatesItsTerminal() throws Exception {
    for(Object[] c : CASES) {
      UI.init("Terminal=" + c[1]);
      String name = (String) c[1];
      CompletableFuture<Boolean> f = open((Class<?>) c[0], name, (String[]) c[2]);
      Dialog d = UI.window("Konfigurácia platobného terminálu " + name);
      String[] typed = (String[]) c[3];
      for(int i = 0; i < typed.length; i++) {
        UI.type(d, i, typed[i]);
      }
      // F10 with the focus in the first field is expected to start saving, which asks for the
      // service password before anything is written.
      UI.key(UI.field(d, 0), KeyEvent.VK_F10);
      UI.typeAndEnter("Servisné heslo", "servis");
      assertTrue(UI.result(f), name);

      // Reloads the program from the saved file, so the terminal whose info is compared is built
      // only from what the panel wrote.
      KasaShare.init(UI.settings.toString());
      assertFalse(UI.settingsText().contains("Terminal." + name + ".Old"), name);
      assertTrue(UI.settingsText().contains("Terminal." + name + ".Host=localhost"), name);
      // The info is the type line followed by the case's text; values that were not typed, such as
      // one type's port 6090 or the IdApplication of two types, come from outside the fields.
      assertEquals("Terminál: " + name + "\n" + c[4], TerminalUtilities.terminal.getInfo());
    }
  }

  /** Saves the panel with only the host typed; returns the refusal, and nothing is written. */
  private static String refused(Class<?> type, String name, String[] shown, String password, String title) throws Exception {
    UI.init();
    // Captured before the dialog opens; the final comparison covers the whole file text, so any
    // write fails it.
    String before = UI.settingsText();
    CompletableFuture<Boolean> f = open(type, name, shown);
    Dialog d = UI.window("Konfigurácia platobného terminálu " + name);
    UI.type(d, 0, "localhost");
    UI.click(d, "Uložiť");
    UI.typeAndEnter("Servisné heslo", password);
    // After the refusal is confirmed the dialog stays open, so it is cancelled to end runModal
    // with false.
    String message = UI.answer(title);
    UI.click(d, "Zrušiť");
    assertFalse(UI.result(f));
    assertEquals(before, UI.settingsText());
    return message;
  }

  @Test
  void wrongPasswordWritesNothing() throws Exception {
    // A wrong password is refused under Upozornenie.
    assertEquals("Nesprávne servisné heslo", refused(PanelConfigTerminalGpEcr2.class, "GP_ECR2", new String[] {"", "20008"}, "zle", "Upozornenie"));
  }

  @Test
  void emptyRequiredFieldWritesNothing() throws Exception {
    // With the right password, a four-field panel given only a host is refused on its application
    // ID.
    assertEquals("Zadajte ID aplikácie", refused(PanelConfigTerminalAxa.class, "AXA", new String[] {"", "", "", ""}, "servis", "Neplatný údaj"));
  }
}
