/*
 * Runs phone top-up sales end to end on a fresh database each time. Items are read by barcode,
 * then saved through a finishing dialog that takes the cash received. The test checks the stored
 * document rows, the terminal slips, the printed output and the export file. Two system properties
 * take the service and the fiscal printer offline; switchesOff clears both after each test.
 */
package kasa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kasa.device.Readers;
import kasa.panel.terminal.PanelTopMobile;
import kasa.panel.terminal.PanelTopMobileUloz;

class TopMobileTest {
  /**
   * Barcodes that the data loaded by UI.init maps to the items MOB05 and MOB10.
   */
  private static final String MOB05 = "8588000000051";
  private static final String MOB10 = "8588000000105";

  @AfterEach
  void switchesOff() {
    System.clearProperty("terminal.avasOffline");
    System.clearProperty("fiskal.offline");
  }

  private static void enter(Dialog d, String barcode) throws Exception {
    UI.type(d, 0, barcode);
    // type only sets the text; Enter in the field submits it.
    UI.key(UI.field(d, 0), KeyEvent.VK_ENTER);
  }

  /** Pays in cash what is typed into "Prijaté". */
  private static void pay(String prijate) throws Exception {
    Dialog u = UI.window("Ukončenie dobitia mobilov");
    UI.type(u, 0, prijate);
    // If the received sum is short, a refusal appears and the dialog stays open for another pay.
    UI.click(u, "Uložiť");
  }

  @Test
  void topUpTwoItemsDeleteOneAndSave() throws Exception {
    UI.init();
    CompletableFuture<Boolean> f = UI.start(PanelTopMobile::runModal);
    Dialog d = UI.window("Dobitie mobilov");
    enter(d, MOB10);
    // The second item arrives through the barcode reader instead of the field.
    Readers.codeReaded(MOB05, true);
    // F5 opens a list of three services. Row 2 is MOB20, whose terminal price 19.50 differs from
    // the listed 20,00 and only raises a warning.
    UI.key(UI.field(d, 0), KeyEvent.VK_F5);
    Dialog cennik = UI.window("Výber služby dobitia mobilu");
    JTable list = UI.all(cennik, JTable.class).get(0);
    assertEquals(3, (int) UI.on(list::getRowCount));
    UI.on(() -> { list.setRowSelectionInterval(2, 2); return null; });
    UI.click(cennik, "Uložiť");
    assertEquals("Položka MOB20 Dobitie 20 € má cenu v cenníku 20,00, ale platobný terminál vrátil cenu 19,50", UI.answer("Upozornenie"));
    JTable items = UI.all(d, JTable.class).get(0);
    UI.on(() -> { items.setRowSelectionInterval(0, 0); return null; });
    // F8 removes the selected MOB10 after confirmation, leaving MOB05 5.00 and MOB20 20.00 for a
    // total of 25.00, so paying 20 is refused and 30 is accepted.
    UI.key(UI.field(d, 0), KeyEvent.VK_F8);
    assertEquals("Naozaj si želáte zrušiť položku MOB10 Dobitie 10 €?", UI.answer("Otázka", JOptionPane.YES_OPTION, null));
    UI.click(d, "Uložiť");
    pay("20");
    assertEquals("Prijatá suma je menšia ako suma na úhradu", UI.answer("Neplatný údaj"));
    pay("30");
    assertTrue(UI.result(f));

    List<String> h = UI.query("SELECT xx, cdok, typdokladu, suma, poznamka, fiskcislo FROM pckasadokh");
    assertEquals(1, h.size());
    String xx = h.get(0).split("\\|")[0];
    // One cash document K of 25.00 with a fiscal number. Each item keeps its authorization code in
    // vyrcislo, and MOB20 stays at 20.00, not 19.50.
    assertTrue(h.get(0).matches(".*\\|1\\|K\\|25.00\\|Dobitie mobilov - potvrdené\\|\\d+"), h.get(0));
    List<String> i = UI.query("SELECT kod, suma, vyrcislo FROM pckasadoki ORDER BY poradie");
    assertEquals(2, i.size());
    assertTrue(i.get(0).matches("MOB05\\|5.00\\|\\{AC:\\d{6}\\}") && i.get(1).startsWith("MOB20|20.00|{AC:"), i.toString());
    // H is the payment type, stored with the 25.00 total and the 30.00 received; one terminal slip
    // is stored per item.
    assertEquals(List.of("H|25.00|30.00"), UI.query("SELECT typ, suma, prijate FROM pckasadokp"));
    assertEquals(2, UI.query("SELECT obsah FROM terminaldoc").size());
    assertFalse(TerminalUtilities.needRealize());
    assertTrue(UI.printed().matches("(?s).*VKLAD č. \\d+\nDobitie mobilov, počet: 2\nSuma: 25.00.*"), UI.printed());
    assertTrue(UI.printed().contains("DOBITIE MOBILU\nKód: " + MOB05), UI.printed());
    String export = Files.readString(UI.exportFile().toPath());
    // The export file name carries the document's xx value.
    assertTrue(UI.exportFile().getName().contains(xx), UI.exportFile() + " " + xx);
    assertTrue(export.contains("POLOZKA;MOB20;Dobitie 20 €;1;20.00;20.00;{AC:") && export.contains("PLATBA;Hotovosť;25.00"), export);
  }

  @Test
  void refusalsAndCancel() throws Exception {
    UI.init();
    CompletableFuture<Boolean> f = UI.start(PanelTopMobile::runModal);
    Dialog d = UI.window("Dobitie mobilov");
    UI.click(d, "Uložiť");
    // Refusals in turn: saving with no item, an empty code, an unknown code, an item that is not a
    // top-up, and one without a price in group MO.
    assertEquals("Načítajte čiarový kód položky dobitia mobilu", UI.answer("Neplatný údaj"));
    enter(d, "");
    assertEquals("Zadajte čiarový kód", UI.answer("Neplatný údaj"));
    enter(d, "123");
    assertEquals("Neznámy čiarový kód 123", UI.answer("Upozornenie"));
    enter(d, "8588000000990");
    assertEquals("Položka CHLIEB nie je určená pre dobitie mobilu", UI.answer("Upozornenie"));
    enter(d, "8588000000501");
    assertEquals("Položka MOB50 nemá cenu v cenovej skupine MO", UI.answer("Upozornenie"));
    enter(d, MOB05);
    // Cancelling with an item entered asks for confirmation; afterwards no document exists and
    // nothing waits for the terminal.
    UI.click(d, "Zrušiť");
    UI.answer("Otázka", JOptionPane.YES_OPTION, null);
    assertFalse(UI.result(f));
    assertFalse(TerminalUtilities.needRealize());
    assertEquals(List.of(), UI.query("SELECT xx FROM pckasadokh"));
  }

  /** One item through the dialogs until the finishing dialog is paid. */
  private static CompletableFuture<Boolean> topUpOne() throws Exception {
    CompletableFuture<Boolean> f = UI.start(PanelTopMobile::runModal);
    Dialog d = UI.window("Dobitie mobilov");
    enter(d, MOB05);
    UI.click(d, "Uložiť");
    pay("5");
    return f;
  }

  @Test
  void failedConfirmationAsksTheSlip() throws Exception {
    UI.init();
    System.setProperty("terminal.avasOffline", "true");
    // Confirmation with the service fails; the question is answered NO on the first run and YES on
    // the second, and both runs still save.
    for(int answer : new int[] {JOptionPane.NO_OPTION, JOptionPane.YES_OPTION}) {
      CompletableFuture<Boolean> f = topUpOne();
      assertEquals("Terminál: služba AVAS nie je dostupná", UI.answer("Chyba"));
      assertTrue(UI.answer("Chyba").matches("Neúspešné potvrdenie dobitia mobilov\nAutorizačné kódy: \\d{6}"));
      UI.answer("Otázka", answer, null);
      assertTrue(UI.result(f));
      assertFalse(TerminalUtilities.needRealize());
    }
    List<String> h = UI.query("SELECT poznamka, fiskcislo FROM pckasadokh ORDER BY cdok");
    // The NO run keeps the unconfirmed note with the codes and no fiscal number, while the YES run
    // gets one.
    assertTrue(h.get(0).matches("Dobitie mobilov - nepotvrdené\nNeúspešné potvrdenie, autorizačné kódy: \\d{6}\\|null"), h.get(0));
    assertFalse(h.get(1).endsWith("|null"), h.get(1));
  }

  @Test
  void offlinePrinterThenFinishedLater() throws Exception {
    UI.init();
    System.setProperty("fiskal.offline", "true");
    Voucher v = new Voucher();
    v.newVoucher();
    VoucherTovar t = new VoucherTovar();
    t.load(KasaShare.connectionLocal, "MOB05");
    VoucherItem vi = new VoucherItem(t, BigDecimal.ONE, v.censkup);
    vi.setCenaForMobile(new BigDecimal("5.00"), BigDecimal.ZERO);
    v.add(vi);
    v.changeTypDokladuAndRecalcAll('K');
    v.poznamka = Voucher.getPoznamkaForMobile(false);
    v.suma = v.calcSuma();
    CompletableFuture<Boolean> f = UI.start(() -> PanelTopMobileUloz.runModalNew(v));
    pay("5");
    // With the printer offline, the document is still saved without a fiscal number.
    assertEquals("Doklad sa nepodarilo zaevidovať na fiškálnej tlačiarni: Fiškálna tlačiareň neodpovedá", UI.answer("Chyba"));
    assertTrue(UI.result(f));
    assertEquals(List.of("null"), UI.query("SELECT fiskcislo FROM pckasadokh"));

    System.clearProperty("fiskal.offline");
    // Finishing later runs twice, the fiscal number gets filled, and VKLAD appears only once in
    // all the output.
    for(int run = 0; run < 2; run++) {
      f = UI.start(() -> PanelTopMobileUloz.runModalDodatocne(v));
      UI.click(UI.window(Voucher.DODATOCNE_OPERATION_NAME), "Uložiť");
      assertTrue(UI.result(f));
    }
    assertFalse(UI.query("SELECT fiskcislo FROM pckasadokh").contains("null"));
    assertEquals(1, UI.printed().split("VKLAD").length - 1, UI.printed());
  }
}
