/*
 * Holds one bonus record and decides whether it can be used right now. The type code selects which
 * status values are accepted: a gift needs status "0", a coupon needs "1", and a lottery ticket or
 * online ticket needs "0". After the status check, the validity window is checked, and coupons
 * also need an amount. getTypeName and getInfo turn the same fields into display text.
 */
package kasa.plugin;

import java.math.BigDecimal;
import java.util.Date;

import kasa.library.Nat;
import kasa.library.TngUtilities;

public class CoopBonusData {
  public String bonusCode;
  public String bonusName;
  public String gameCode;
  public String bonusType;
  public String bonusStatus;
  public Date validFrom;
  public Date validTo;
  /**
   * Must be non-null for coupon types to pass validate.
   */
  public BigDecimal amount; // suma kupona

  private static final String TYPE_LOS = "0";
  private static final String TYPE_KUPON = "1";
  private static final String TYPE_DARCEK = "2";
  private static final String TYPE_ONLINELOS = "4";
  private static final String TYPE_EXTERNYKUPON = "5";

  /**
   * Returns null when the bonus is usable, otherwise the first problem found. Within each type the
   * status is checked before the dates, and a null date skips its own check. For example, a coupon
   * with status "1" and validTo in the past gets the validTo message. Every comparison uses the
   * single now value taken on entry.
   */
  public String validate() {
    long now = System.currentTimeMillis();
    if(isDarcek()) {
      if("42".equals(bonusStatus)) {
        return Nat.x("Darček už bol odovzdaný");
      } else if("41".equals(bonusStatus)) {
        return Nat.x("Darček už expiroval");
      } else if("40".equals(bonusStatus)) {
        return Nat.x("Darček sa nenachádza na danej predajni");
      } else if("2".equals(bonusStatus)) {
        return Nat.x("Darček ešte nie je na predajni");
      } else if(!"0".equals(bonusStatus)) {
        return Nat.x("Darček má neznámy status %1", bonusStatus);
      } else if(validFrom != null && validFrom.getTime() > now) {
        return Nat.x("Darček je platný až od %1", TngUtilities.dateOrDateTimeToStr(validFrom));
      } else if(validTo != null && validTo.getTime() < now) {
        return Nat.x("Darček je platný len do %1", TngUtilities.dateOrDateTimeToStr(validTo));
      }
    } else if(isKupon()) {
      if("0".equals(bonusStatus)) {
        return Nat.x("Kupón už bol použitý");
      } else if(!"1".equals(bonusStatus)) {
        return Nat.x("Kupón má neznámy status %1", bonusStatus);
      } else if(validFrom != null && validFrom.getTime() > now) {
        return Nat.x("Kupón je platný až od %1", TngUtilities.dateOrDateTimeToStr(validFrom));
      } else if(validTo != null && validTo.getTime() < now) {
        return Nat.x("Kupón je platný len do %1", TngUtilities.dateOrDateTimeToStr(validTo));
      } else if(amount == null) {
        return Nat.x("Nie je známa suma kupónu");
      }
    } else if(isLos() || isOnlineLos()) { // rovnaka kontrola
      if(!"0".equals(bonusStatus)) {
        return Nat.x("Los má neznámy status %1", bonusStatus);
      } else if(validFrom != null && validFrom.getTime() > now) {
        return Nat.x("Los je platný až od %1", TngUtilities.dateOrDateTimeToStr(validFrom));
      } else if(validTo != null && validTo.getTime() < now) {
        return Nat.x("Los je platný len do %1", TngUtilities.dateOrDateTimeToStr(validTo));
      }
    } else {
      return Nat.x("Neznámy typ bonusu %1", bonusType);
    }
    return null;
    // returns null if everything ok
  }

  public boolean isDarcek() {
    return TYPE_DARCEK.equals(bonusType);
  }

  /**
   * Type codes "1" and "5" both count as coupons, so they share the coupon checks in validate.
   */
  public boolean isKupon() { // kupon aj external kupon
    return TYPE_KUPON.equals(bonusType) || TYPE_EXTERNYKUPON.equals(bonusType);
  }

  public boolean isLos() {
    return TYPE_LOS.equals(bonusType);
  }
  
  public boolean isOnlineLos() {
    return TYPE_ONLINELOS.equals(bonusType);
  }

  public String getTypeName() {
    if(TYPE_LOS.equals(bonusType)) {
      return Nat.x("LOS");
    } else if(TYPE_KUPON.equals(bonusType)) {
      return Nat.x("KUPÓN");
    } else if(TYPE_DARCEK.equals(bonusType)) {
      return Nat.x("DARČEK");
    } else if(TYPE_ONLINELOS.equals(bonusType)) {
      return Nat.x("ONLINE LOS");
    } else if(TYPE_EXTERNYKUPON.equals(bonusType)) {
      return Nat.x("EXTERNÝ KUPÓN");
    } else {
      // An unknown code is shown with a leading question mark, for example "?7".
      return "?"+bonusType;
    }
  }

  /**
   * Builds newline-separated lines. The validTo line is always present and shows "---" when the
   * date is null, while the validFrom and amount lines appear only when those values are set.
   */
  public String getInfo() {
    StringBuilder h = new StringBuilder();
    h.append(Nat.x("Coop Bonus: %1", getTypeName()));
    h.append('\n');
    h.append(Nat.x("Hra: %1", gameCode));
    if(validFrom != null) {
      h.append('\n');
      h.append(Nat.x("Platí od: %1", dateOrNothing(validFrom)));
    }
    h.append('\n');
    h.append(Nat.x("Platí do: %1", dateOrNothing(validTo)));
    if(amount != null) {
      h.append('\n');
      h.append(Nat.x("Suma: %1", TngUtilities.price(amount)));
    }
    return h.toString();
  }

  private String dateOrNothing(Date date) {
    if(date == null) {
      return "---";
    } else {
      return TngUtilities.dateOrDateTimeToStr(date);
    }
  }

}
