package kasa;

import kasa.device.Display;
import kasa.library.Nat;
import kasa.library.TngUtilities;

/** What the customer display shows: two lines of 20 characters. */
public class DisplayUtilities {
  private static final int WIDTH = 20;

  public static void monitorVoucher(Voucher voucher) {
    // The total on the display is summed from the items, not taken from the suma field.
    displayLines(Nat.x("Položiek: %1", voucher.count()), null, Nat.x("SPOLU"), TngUtilities.price(voucher.calcSuma()));
  }

  public static void displayItem(VoucherItem vi, boolean storno) {
    displayLines(vi.tovar.nazov, null, storno ? Nat.x("STORNO") : null, TngUtilities.price(vi.suma));
  }

  /** Each line: its left text, and its right text aligned right; either may be null. */
  public static void displayLines(String left1, String right1, String left2, String right2) {
    Display.show(line(left1, right1), line(left2, right2));
  }

  public static void idle() {
    displayLines(Nat.x("Vitajte"), null, null, null);
  }

  private static String line(String left, String right) {
    String l = left == null ? "" : left;
    String r = right == null ? "" : right;
    // At least one space always separates the two texts, so overlong lines are not cut. Example:
    // "ab" and "12" get 16 spaces.
    return l + " ".repeat(Math.max(1, WIDTH - l.length() - r.length())) + r;
  }
}
