/*
 * Runs the UniKasa payment dialogs end to end through the UI helpers: a scanned or typed bill is
 * reserved at the terminal, saving opens the closing dialog, and the result is checked in
 * pckasadokh, pckasadokp and the printed output. The cases are a bill payable only by bank card,
 * refusals and cancelling, and finishing a voucher later from its note after fiscal registration
 * failed. Each test starts with UI.init. Setting the fiskal.offline system property overrides
 * stubs.properties through Stubs.get, so registration fails until it is cleared.
 */
package kasa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import kasa.device.Readers;
import kasa.panel.terminal.PanelUnikasa;
import kasa.panel.terminal.PanelUnikasaUloz;
import kasa.panel.terminal.UnikasaInfo;

class UnikasaTest {
  private static final String CASH_BILL = "4000000000017";
  private static final String BANK_BILL = "4000000000024";

  @Test
  void bankCardOnlyBillThroughTheScanner() throws Exception {
    UI.init();
    CompletableFuture<Boolean> f = UI.start(PanelUnikasa::runModal);
    Dialog d = UI.window("UniKasa");
    // Hands the code over the way the scanner thread does, with the same true flag.
    Readers.codeReaded(BANK_BILL, true);
    // The amount field may fill only after the call returns, so this waits up to 50 times 50 ms,
    // 2.5 s in all.
    for(int i = 0; i < 50 && UI.field(d, 1).getText().isEmpty(); i++) {
      Thread.sleep(50);
    }
    assertEquals("120,00", UI.field(d, 1).getText());
    // The terminal draws a random six-digit authorization code, so it is read here to check the
    // note and printout later.
    String authCode = UI.field(d, 2).getText();
    assertEquals("Slovenská pošta", UI.field(d, 3).getText());
    // (?s) lets . match newlines, so the display line may sit anywhere in the captured output.
    assertTrue(UI.printed().matches("(?s).*\\[Displej\\] Slovenská pošta +\\| Suma +120,00 €.*"), UI.printed());
    UI.click(d, "Uložiť");
    assertEquals("Celá suma musí byť zaplatená bankovou kartou", UI.answer("Informácia"));
    Dialog u = UI.window("Ukončenie UniKasy");
    UI.click(u, "Uložiť");
    assertEquals("Celá suma musí byť zaplatená bankovou kartou", UI.answer("Neplatný údaj"));
    // With the default payment choice the bank-card-only rule refuses to save; index 1 of the
    // first combo box is the choice it accepts.
    UI.on(() -> { UI.all(u, JComboBox.class).get(0).setSelectedIndex(1); return null; });
    UI.click(u, "Uložiť");
    assertTrue(UI.result(f));

    List<String> h = UI.query("SELECT typdokladu, suma, poznamka, fiskcislo FROM pckasadokh");
    assertTrue(h.get(0).startsWith("E|120.00|UNIKASA;" + BANK_BILL + ";" + authCode + ";Slovenská pošta;true;true|"), h.toString());
    // A filled fiscal number shows the cash-in was registered while the printer answered.
    assertFalse(h.get(0).endsWith("|null"));
    assertEquals(List.of("K|120.00"), UI.query("SELECT typ, suma FROM pckasadokp"));
    assertTrue(UI.printed().contains("UniKasa\nAutorizačný kód: " + authCode + "\nVydavateľ: Slovenská pošta\nSuma: 120.00"), UI.printed());
    // After saving, no terminal reservation is left waiting.
    assertFalse(TerminalUtilities.needRealize());
  }

  @Test
  void refusalsAndCancel() throws Exception {
    UI.init();
    CompletableFuture<Boolean> f = UI.start(PanelUnikasa::runModal);
    Dialog d = UI.window("UniKasa");
    // Save is refused both before any code is read and after the terminal rejects one.
    UI.click(d, "Uložiť");
    assertEquals("Načítajte čiarový kód šeku alebo PBS", UI.answer("Neplatný údaj"));
    UI.type(d, 0, "999");
    UI.click(d, "Uhradiť");
    assertEquals("Terminál: neznámy čiarový kód UniKasa 999", UI.answer("Chyba"));
    UI.click(d, "Uložiť");
    assertEquals("Spusťte operáciu Uhradiť", UI.answer("Neplatný údaj"));
    UI.type(d, 0, CASH_BILL);
    // F3 on the code field starts the payment for the typed bill, so the following scan meets an
    // unfinished one.
    UI.key(UI.field(d, 0), KeyEvent.VK_F3);
    Readers.codeReaded(BANK_BILL, true);
    assertEquals("Spracovať ďalšiu platbu UniKasa je možné až po dokončení práve rozpracovanej platby", UI.answer("Upozornenie"));
    assertTrue(TerminalUtilities.needRealize());
    UI.click(d, "Zrušiť");
    // Confirming the cancel drops the open reservation, and no voucher row is written.
    UI.answer("Otázka", JOptionPane.YES_OPTION, null);
    assertFalse(UI.result(f));
    assertFalse(TerminalUtilities.needRealize());
    assertEquals(List.of(), UI.query("SELECT xx FROM pckasadokh"));
  }

  @Test
  void finishedLaterFromTheNote() throws Exception {
    UI.init();
    Voucher v = new Voucher();
    v.newVoucher();
    v.poznamka = "Dobitie mobilov - potvrdené";
    CompletableFuture<Boolean> f = UI.start(() -> PanelUnikasaUloz.runModalDodatocne(v));
    // A note without UniKasa data is refused before any dialog opens.
    assertEquals("Poznámka dokladu neobsahuje správne údaje pre UniKasu", UI.answer("Chyba"));
    assertFalse(UI.result(f));

    // Fiscal registration now throws, so saving shows an error but still stores the voucher with a
    // null fiscal number.
    System.setProperty("fiskal.offline", "true");
    UnikasaInfo info = new UnikasaInfo();
    info.barcode = CASH_BILL;
    info.authCode = "123456";
    info.vydavatel = "SPP a.s.";
    v.typdokladu = 'E';
    v.poznamka = info.compose();
    v.suma = new BigDecimal("25.40");
    f = UI.start(() -> PanelUnikasaUloz.runModalNew(info, v));
    UI.click(UI.window("Ukončenie UniKasy"), "Uložiť");
    UI.answer("Chyba");
    assertTrue(UI.result(f));
    assertEquals(List.of("UNIKASA;" + CASH_BILL + ";123456;SPP a.s.;false;true|null"), UI.query("SELECT poznamka, fiskcislo FROM pckasadokh"));

    System.clearProperty("fiskal.offline");
    // With the printer answering again, the later completion registers the cash-in and prints the
    // UniKasa slip.
    f = UI.start(() -> PanelUnikasaUloz.runModalDodatocne(v));
    UI.click(UI.window(Voucher.DODATOCNE_OPERATION_NAME), "Uložiť");
    assertTrue(UI.result(f));
    assertTrue(UI.printed().contains("UniKasa\nAutorizačný kód: 123456\nVydavateľ: SPP a.s.\nSuma: 25.40"), UI.printed());
    assertFalse(UI.query("SELECT fiskcislo FROM pckasadokh").contains("null"));
  }
}
