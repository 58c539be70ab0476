/*
 * Exercises the card payment dialog for one voucher payment. The dialog opens with the card code,
 * its balance and a proposed amount, and refuses bad amounts under Neplatný údaj. On save it
 * writes the amount, the remaining balance, the discount flag and the card code into the
 * VoucherPlatba. A negative payment opens the refund variant, where amounts must be negative.
 */
package kasa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.math.BigDecimal;
import java.util.concurrent.CompletableFuture;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import kasa.panel.PanelTalosPlatba;

class PanelTalosPlatbaTest {

  /**
   * The mode character decides the outcome: 'A' and 'B' open the dialog, while 0 and 'C' are
   * refused with a warning.
   */
  private static Zakaznik karta(String kod, char rezim) {
    Zakaznik z = new Zakaznik();
    z.kartaKod = kod;
    z.kartaTalosRezim = rezim;
    return z;
  }

  private static VoucherPlatba platba(String suma) {
    VoucherPlatba p = new VoucherPlatba(VoucherPlatba.TALOS);
    p.suma = new BigDecimal(suma);
    return p;
  }

  private static CompletableFuture<Boolean> open(Zakaznik z, VoucherPlatba p, String doklad, String limit) {
    // Runs on the event thread without waiting; the two amounts are the document total and the
    // remaining limit for this kind of payment.
    return UI.start(() -> PanelTalosPlatba.runModal(z, p, new BigDecimal(doklad), new BigDecimal(limit), true));
  }

  /** Types the amount, presses OK and returns the refusal. */
  private static String refused(Dialog d, String suma) throws Exception {
    // Field 2 is the amount; field 0 holds the card text and field 1 the balance.
    UI.type(d, 2, suma);
    UI.click(d, "Uložiť");
    return UI.answer("Neplatný údaj");
  }

  @Test
  void discountModeKeepsTheMinimumSurcharge() throws Exception {
    UI.init();
    VoucherPlatba p = platba("20.00");
    CompletableFuture<Boolean> f = open(karta("1111", 'A'), p, "20.00", "20.00");
    Dialog d = UI.window("Talos karta");
    assertEquals("Zákaznícka karta 1111", UI.field(d, 0).getText());
    // Card 1111 has a balance of 50,00. With 20.00 due, the proposed amount is 19,00, and after
    // saving 31.00 remains (50 − 19).
    assertEquals("50,00", UI.field(d, 1).getText());
    assertEquals("19,00", UI.field(d, 2).getText());
    assertTrue(UI.on(() -> UI.all(d, JLabel.class).stream().anyMatch(l -> l.getText().equals("Zostávajúca suma pre platbu tohto druhu je 19,00"))));
    UI.click(d, "Uložiť");
    assertTrue(UI.result(f));
    assertEquals(new BigDecimal("19.00"), p.suma);
    assertEquals(new BigDecimal("31.00"), p.talosZostatok);
    assertTrue(p.talosZlava);
    assertEquals("1111", p.talosKarta);
  }

  @Test
  void warningsAndRefusals() throws Exception {
    UI.init();
    CompletableFuture<Boolean> f = open(null, platba("1"), "1", "1");
    assertEquals("Nie je načítaná zákaznícka karta", UI.answer("Upozornenie"));
    assertFalse(UI.result(f));
    open(karta("2222", (char) 0), platba("1"), "1", "1");
    assertEquals("Zákaznícka karta 2222 nie je karta Talos", UI.answer("Upozornenie"));
    open(karta("2222", 'C'), platba("1"), "1", "1");
    assertEquals("Zákaznícka karta 2222 má nepodporovaný typ Talos C", UI.answer("Upozornenie"));

    f = open(karta("3333", 'B'), platba("30.00"), "30.00", "30.00");
    Dialog d = UI.window("Talos karta");
    assertEquals("10,00", UI.field(d, 2).getText());
    UI.click(d, "Zrušiť");
    assertFalse(UI.result(f));

    f = open(karta("1111", 'B'), platba("30.00"), "30.00", "15.00");
    d = UI.window("Talos karta");
    // Card 1111 (balance 50) with a limit of 15: 0 asks for an amount and −5 is not positive. 60
    // breaks both the balance and the limit yet names the balance, so the balance is checked
    // first. 20 breaks only the limit.
    assertEquals("Zadajte sumu", refused(d, "0"));
    assertEquals("Suma musí byť kladná", refused(d, "-5"));
    assertEquals("Suma je väčšia ako aktuálny zostatok na karte", refused(d, "60"));
    assertEquals("Suma platby presiahla zostávajúcu sumu 15,00 pre tento druhu platby", refused(d, "20"));
    UI.click(d, "Zrušiť");
    assertFalse(UI.result(f));

    f = open(karta("9999", 'B'), platba("5.00"), "5.00", "5.00");
    d = UI.window("Talos karta");
    // Card 9999's balance cannot be read, so even an amount within the limit is refused.
    assertEquals("Nepodarilo sa zistiť zostatok na karte", refused(d, "5"));
    UI.click(d, "Zrušiť");
    assertFalse(UI.result(f));
  }

  @Test
  void refundOnANegativeVoucher() throws Exception {
    UI.init();
    VoucherPlatba p = platba("-20.00");
    CompletableFuture<Boolean> f = open(karta("1111", 'A'), p, "-20.00", "-20.00");
    Dialog d = UI.window("Vrátenie platby Talos karta");
    assertEquals("-20,00", UI.field(d, 2).getText());
    // In refund mode the signs flip: 5 is not negative and −25 goes past the −20 limit. −5 is kept
    // and raises the balance from 50 to 55.00.
    assertEquals("Suma musí byť záporná", refused(d, "5"));
    assertEquals("Suma vrátenia presiahla zostávajúcu sumu vrátenia -20,00 pre tento druhu platby", refused(d, "-25"));
    UI.type(d, 2, "-5");
    UI.click(d, "Uložiť");
    assertTrue(UI.result(f));
    assertEquals(new BigDecimal("-5"), p.suma);
    assertEquals(new BigDecimal("55.00"), p.talosZostatok);

    // A refund on card 9999 is saved although its balance is unknown, so talosZostatok stays null.
    VoucherPlatba unknown = platba("-3.00");
    f = open(karta("9999", 'B'), unknown, "-3.00", "-3.00");
    UI.click(UI.window("Vrátenie platby Talos karta"), "Uložiť");
    assertTrue(UI.result(f));
    assertNull(unknown.talosZostatok);
  }
}
