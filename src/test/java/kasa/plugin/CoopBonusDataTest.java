/*
 * Checks the messages of CoopBonusData.validate for each bonus type and status, where null means
 * accepted, plus getTypeName and getInfo. As tested, type 2 is a gift, 1 and 5 are coupons, 0 and
 * 4 are tickets, and any other type is unknown.
 */
package kasa.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

class CoopBonusDataTest {
  /**
   * 24 × 3600 × 1000 = 86,400,000 ms.
   */
  private static final long DAY = 24L * 3600 * 1000;

  /**
   * The window runs from one day ago to one day ahead, so date checks pass unless a test moves an
   * end.
   */
  private static CoopBonusData bonus(String type, String status, BigDecimal amount) {
    CoopBonusData b = new CoopBonusData();
    b.bonusType = type;
    b.bonusStatus = status;
    b.amount = amount;
    b.gameCode = "HRA1";
    b.validFrom = new Date(System.currentTimeMillis() - DAY);
    b.validTo = new Date(System.currentTimeMillis() + DAY);
    return b;
  }

  @Test
  void giftStatusesAndDates() {
    // A gift passes only in status 0; 42, 41, 40 and 2 each have their own message, and other
    // statuses are reported as unknown.
    assertNull(bonus("2", "0", null).validate());
    assertEquals("Darček už bol odovzdaný", bonus("2", "42", null).validate());
    assertEquals("Darček už expiroval", bonus("2", "41", null).validate());
    assertEquals("Darček sa nenachádza na danej predajni", bonus("2", "40", null).validate());
    assertEquals("Darček ešte nie je na predajni", bonus("2", "2", null).validate());
    assertEquals("Darček má neznámy status 7", bonus("2", "7", null).validate());
    CoopBonusData old = bonus("2", "0", null);
    // Expiry two days ago, and below a start one day ahead, are reported with the date formatted
    // by TngUtilities.dateOrDateTimeToStr.
    old.validTo = new Date(System.currentTimeMillis() - 2 * DAY);
    assertEquals("Darček je platný len do " + kasa.library.TngUtilities.dateOrDateTimeToStr(old.validTo), old.validate());
    CoopBonusData later = bonus("2", "0", null);
    later.validFrom = new Date(System.currentTimeMillis() + DAY);
    assertEquals("Darček je platný až od " + kasa.library.TngUtilities.dateOrDateTimeToStr(later.validFrom), later.validate());
  }

  @Test
  void couponsIncludingExternal() {
    // A coupon passes in status 1 with a known amount; status 0 means used, whether the type is 1
    // or the external 5.
    assertNull(bonus("1", "1", new BigDecimal("5")).validate());
    assertEquals("Kupón už bol použitý", bonus("1", "0", new BigDecimal("5")).validate());
    assertEquals("Nie je známa suma kupónu", bonus("1", "1", null).validate());
    CoopBonusData ext = bonus("5", "0", new BigDecimal("5"));
    assertEquals("Kupón už bol použitý", ext.validate());
    assertEquals("EXTERNÝ KUPÓN", ext.getTypeName());
    assertEquals("KUPÓN", bonus("1", "1", null).getTypeName());
  }

  @Test
  void ticketsAndUnknownType() {
    // Tickets of type 0 and 4 accept only status 0.
    assertNull(bonus("0", "0", null).validate());
    assertNull(bonus("4", "0", null).validate());
    assertEquals("Los má neznámy status 1", bonus("0", "1", null).validate());
    assertEquals("Los má neznámy status 3", bonus("4", "3", null).validate());
    assertEquals("Neznámy typ bonusu 9", bonus("9", "0", null).validate());
    // An unknown type is named by "?" followed by its code.
    assertEquals("?9", bonus("9", "0", null).getTypeName());
  }

  @Test
  void infoLeavesOutMissingValues() {
    CoopBonusData b = bonus("1", "1", null);
    b.validFrom = null;
    b.validTo = null;
    // Missing dates show as "---", and the Suma line is left out while amount is null.
    assertEquals("Coop Bonus: KUPÓN\nHra: HRA1\nPlatí do: ---", b.getInfo());
    b.amount = new BigDecimal("2.5");
    // 2.5 is shown with two decimals and a comma, as 2,50 €.
    assertEquals("Coop Bonus: KUPÓN\nHra: HRA1\nPlatí do: ---\nSuma: 2,50 €", b.getInfo());
  }
}
