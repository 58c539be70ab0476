/*
 * Checks rules beneath the dialogs: text templates, money and date formats, the settings subtree,
 * what number fields accept, and which price applies on a date. Only the price test needs UI.init,
 * for its in-memory database.
 */
package kasa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import kasa.library.Nat;
import kasa.library.TngPrmTree;
import kasa.library.TngUtilities;
import kasa.swing.component.TngTextFieldBigDecimal;
import kasa.swing.component.TngTextFieldInteger;

/** The rules under the jobs: texts, settings tree, number fields, prices by date. */
class RulesTest {

  @Test
  void textsAndNumbers() {
    // %1 to %3 are replaced by the arguments in order; the lone % after %3 stays as text.
    assertEquals("Položka A má cenu 2 a 1%", Nat.x("Položka %1 má cenu %2 a %3%", "A", 2, 1));
    assertEquals("12,35 €", TngUtilities.price(new BigDecimal("12.345")));
    // Month 11 is December; a midnight time prints only the date, and any other time adds hours
    // and minutes.
    assertEquals("12.12.2026", TngUtilities.dateOrDateTimeToStr(new GregorianCalendar(2026, 11, 12).getTime()));
    assertEquals("12.12.2026 14:05", TngUtilities.dateOrDateTimeToStr(new GregorianCalendar(2026, 11, 12, 14, 5).getTime()));
  }

  @Test
  void settingsSubtree() throws Exception {
    Path f = Files.createTempFile("kasa", ".properties");
    // Terminal.AXAPAY shares the text prefix Terminal.AXA, so the test shows that a subtree ends
    // at the dot.
    Files.writeString(f, "Terminal=AXA\nTerminal.AXA.Host=h\nTerminal.AXA.Port=x1\nTerminal.AXAPAY.Host=k\n");
    TngPrmTree root = TngPrmTree.load(f.toFile());
    TngPrmTree axa = root.getTree("Terminal.AXA");
    assertEquals(7, axa.getInt("Missing", 7));
    // clear and save go through the subtree, yet the reloaded file keeps Terminal and the AXAPAY
    // key, so saving writes the whole tree.
    axa.clear();
    axa.setInt("Port", 5);
    axa.save(f.toFile());
    TngPrmTree read = TngPrmTree.load(f.toFile());
    assertEquals("AXA", read.getString("Terminal"));
    assertNull(read.getString("Terminal.AXA.Host"));
    assertEquals(5, read.getTree("Terminal.AXA").getInt("Port", 0));
    assertEquals("k", read.getString("Terminal.AXAPAY.Host"));
  }

  @Test
  void numberFieldsRefuseWhatTheyCannotHold() {
    TngTextFieldBigDecimal d = new TngTextFieldBigDecimal();
    assertEquals(BigDecimal.ZERO, d.getBigDecimal());
    // With '±' the field takes negative numbers; after the switch to ' ', the same field refuses
    // -1 and keeps 7,00.
    d.setFieldSize('\u00b1', 5, 2);
    d.setMinDecimals(2);
    d.setText("-12,3");
    assertEquals(new BigDecimal("-12.3"), d.getBigDecimal());
    d.setText("1.234");
    // A refused text leaves the previous one in place: neither 1.234 nor 1234,5 replaces -12,3.
    // setMinDecimals(2) later pads 7 to 7,00.
    d.setText("1234,5");
    assertEquals("-12,3", d.getText());
    d.setBigDecimal(new BigDecimal("7"));
    assertEquals("7,00", d.getText());
    d.setFieldSize(' ', 5, 2);
    d.setText("-1");
    assertEquals("7,00", d.getText());

    TngTextFieldInteger i = new TngTextFieldInteger();
    i.setMinValue(1);
    i.setMaxValue(65535);
    i.setText("65536");
    // 65536 and 0 fall outside 1..65535 and are refused, so the field stays empty and getInteger
    // gives null.
    i.setText("0");
    assertNull(i.getInteger());
    i.setText("65535");
    assertEquals(65535, i.getInteger());
  }

  @Test
  void priceValidOnTheDateWithFallbackGroups() throws Exception {
    UI.init();
    try(PreparedStatement st = KasaShare.connectionLocal.prepareStatement("INSERT INTO cennik VALUES ('MOB05', 'MO', DATE '2999-01-01', 6, 0),"
        + " ('MOB05', 'MO', DATE '2026-01-01', 5.50, 0), ('MOB50', 'VIP', DATE '2020-01-01', 49, 0)")) {
      st.executeUpdate();
    }
    VoucherTovar t = new VoucherTovar();
    t.load(KasaShare.connectionLocal, "MOB05");
    java.util.Date day = new GregorianCalendar(2026, 11, 12).getTime();
    // On 12.12.2026 the 2026-01-01 row at 5.50 applies, because the 2999 row is not yet valid; on
    // 1.1.2025 a 5.00 price already in the database applies.
    assertEquals(new BigDecimal("5.50"), t.findCena(KasaShare.connectionLocal, "MO", day, null, null).cenaSdph);
    assertEquals(new BigDecimal("5.00"), t.findCena(KasaShare.connectionLocal, "MO", new GregorianCalendar(2025, 0, 1).getTime(), null, null).cenaSdph);
    t.load(KasaShare.connectionLocal, "MOB50");
    // MOB50 has a price only in group VIP, so MO alone finds none, while VIP passed as the last
    // argument yields 49.00.
    assertNull(t.findCena(KasaShare.connectionLocal, "MO", day, null, null));
    VoucherCena c = t.findCena(KasaShare.connectionLocal, "MO", day, null, "VIP");
    assertEquals("VIP|49.00", c.censkup + "|" + c.cenaSdph);
  }
}
