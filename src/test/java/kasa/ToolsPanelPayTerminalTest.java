/*
 * Starts the main window as the program does and drives its terminal tools by the letter keys
 * shown on the buttons. It checks the messages and the text printed to standard output. Each start
 * takes fresh settings from UI.init. frame holds the current window, which close disposes; tests
 * also call close before starting a second window.
 */
package kasa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ToolsPanelPayTerminalTest {
  private JFrame frame;

  @AfterEach
  void close() throws Exception {
    // Turns off the switch that takes the service check offline, so later tests find the service
    // online.
    System.clearProperty("terminal.avasOffline");
    UI.on(() -> {
      frame.dispose();
      return null;
    });
  }

  /** Starts as Kasa does on the settings of UI.init. */
  private Component start(String... settings) throws Exception {
    UI.init(settings);
    // showWindow runs on the event thread; its frame is kept for close and buttons.
    frame = UI.on(Kasa::showWindow);
    return frame.getContentPane();
  }

  private List<String> buttons() throws Exception {
    return UI.on(() -> UI.all(frame, JButton.class).stream().map(JButton::getText).collect(Collectors.toList()));
  }

  private String printedSince(int from) {
    return UI.printed().substring(from);
  }

  @Test
  void startShowsTheToolsOfTheConfiguredTerminal() throws Exception {
    start();
    assertEquals("Kasa - Správca", frame.getTitle());
    // With no Terminal line added, the type from kasa.properties applies, and it offers all ten
    // tools A to J.
    assertEquals("BESTERON", TerminalUtilities.terminal.getName());
    assertEquals(List.of("Prehľadová uzávierka terminálu (A)", "Denná uzávierka terminálu (B)", "Úhrada poštovej poukážky (C)",
        "Dobitie mobilov (D)", "Vrátenie sumy na bankovú kartu (E)", "Informácie o terminále (F)", "Tlač poslednej potvrdenky (G)",
        "Prezeranie a tlač potvrdeniek (H)", "Test pripojenia autorizačného centra (I)", "Test pripojenia služby AVAS (J)"), buttons());
    close();
    Component c = start("Terminal=NONE");
    // The info key still answers when no terminal is set, with a warning instead of info.
    UI.key(c, KeyEvent.VK_F);
    assertEquals("Platobný terminál nie je nakonfigurovaný", UI.answer("Upozornenie"));
  }

  @Test
  void eachButtonDoesItsJob() throws Exception {
    Component c = start();
    UI.key(c, KeyEvent.VK_E);
    UI.answer("Vrátenie sumy na bankovú kartu", JOptionPane.OK_OPTION, "0");
    // A refund of 0 is refused before anything reaches the terminal.
    assertEquals("Zadajte kladnú sumu", UI.answer("Neplatný údaj"));
    int from = UI.printed().length();
    UI.key(c, KeyEvent.VK_E);
    UI.answer("Vrátenie sumy na bankovú kartu", JOptionPane.OK_OPTION, "10,50");
    UI.key(c, KeyEvent.VK_A);
    UI.answer("Otázka", JOptionPane.YES_OPTION, null);
    UI.key(c, KeyEvent.VK_B);
    UI.answer("Otázka", JOptionPane.YES_OPTION, null);
    UI.key(c, KeyEvent.VK_A);
    UI.answer("Otázka", JOptionPane.YES_OPTION, null);
    UI.key(c, KeyEvent.VK_F);
    assertEquals("Terminál: BESTERON\nHost: localhost\nIdApplication: KASA\nIdTerminal: T0001", UI.answer("Informácia"));
    // The 10,50 refund prints as -10.50. The first overview closing and the daily closing both
    // count it, and the overview after that shows 0 transactions and 0, so the daily closing
    // starts a new period.
    assertTrue(printedSince(from).matches("(?s)VRÁTENIE NA KARTU\nKód: karta\nSuma: -10.50\nAutorizačný kód: \\d{6}\n.*"
        + "PREHĽADOVÁ UZÁVIERKA\nPočet transakcií: 1\nSpolu: -10.50\n.*DENNÁ UZÁVIERKA\nPočet transakcií: 1\nSpolu: -10.50\n.*"
        + "PREHĽADOVÁ UZÁVIERKA\nPočet transakcií: 0\nSpolu: 0\n.*"), printedSince(from));

    UI.key(c, KeyEvent.VK_C);
    UI.click(UI.window("UniKasa"), "Zrušiť");
    UI.key(c, KeyEvent.VK_D);
    UI.click(UI.window("Dobitie mobilov"), "Zrušiť");

    UI.key(c, KeyEvent.VK_G);
    // G prints the last stored slip; with none stored it only informs.
    assertEquals("Nie je uložená žiadna potvrdenka", UI.answer("Informácia"));
    // Two slips a day apart: G prints the newer one, and H's list entry is picked by its
    // date-and-time text. The output must show NOVSIA, a dash line, then STARSIA.
    try(java.sql.PreparedStatement st = KasaShare.connectionLocal.prepareStatement(
        "INSERT INTO terminaldoc VALUES ('a', TIMESTAMP '2026-12-01 10:00:00', 'STARSIA'), ('b', TIMESTAMP '2026-12-02 10:00:00', 'NOVSIA')")) {
      st.executeUpdate();
    }
    from = UI.printed().length();
    UI.key(c, KeyEvent.VK_G);
    UI.key(c, KeyEvent.VK_H);
    UI.answer("Potvrdenky", JOptionPane.OK_OPTION, "01.12.2026 10:00  STARSIA");
    UI.key(c, KeyEvent.VK_I);
    assertEquals("Spojenie s autorizačným centrom je v poriadku", UI.answer("Informácia"));
    UI.key(c, KeyEvent.VK_J);
    assertEquals("Spojenie so službou AVAS je v poriadku", UI.answer("Informácia"));
    // With the switch on, the service check (J) reports an error instead of success.
    System.setProperty("terminal.avasOffline", "true");
    UI.key(c, KeyEvent.VK_J);
    assertEquals("Terminál: služba AVAS nie je dostupná", UI.answer("Chyba"));
    assertTrue(printedSince(from).matches("(?s)NOVSIA\n-+\nSTARSIA\n.*"), printedSince(from));
  }

  @Test
  void lastTransactionAndUpdateReplaceUniKasaAndAvas() throws Exception {
    // This type replaces C and J with last transaction status and terminal update.
    Component c = start("Terminal=GP_ECR2", "Terminal.GP_ECR2.Host=localhost");
    List<String> b = buttons();
    assertTrue(b.contains("Stav poslednej transakcie (C)") && b.contains("Aktualizácia terminálu (J)"), b.toString());
    assertFalse(b.contains("Úhrada poštovej poukážky (C)") || b.contains("Test pripojenia služby AVAS (J)"), b.toString());
    UI.key(c, KeyEvent.VK_C);
    assertEquals("Žiadna transakcia", UI.answer("Informácia"));
    UI.key(c, KeyEvent.VK_J);
    assertEquals("Terminál GP_ECR2 je aktuálny", UI.answer("Informácia"));
  }

  @Test
  void closingNeedsTheRightAndAYes() throws Exception {
    Component c = start("Pokladnik=pokladnik");
    UI.key(c, KeyEvent.VK_A);
    // The cashier pokladnik lacks both closing rights, so A and B are refused before any question.
    assertEquals("Pokladník Pokladník nemá právo UZAV_X", UI.answer("Upozornenie"));
    UI.key(c, KeyEvent.VK_B);
    assertEquals("Pokladník Pokladník nemá právo UZAV_DZ", UI.answer("Upozornenie"));
    close();
    c = start();
    UI.key(c, KeyEvent.VK_A);
    UI.answer("Otázka", JOptionPane.NO_OPTION, null);
    // Keys are queued on the event thread, so waiting for the info answer ensures that the
    // declined closing was handled before the output is checked.
    UI.key(c, KeyEvent.VK_F);
    UI.answer("Informácia");
    assertFalse(UI.printed().contains("UZÁVIERKA"));
  }
}
