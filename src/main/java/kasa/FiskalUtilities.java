package kasa;

import java.math.BigDecimal;

import kasa.device.FiskalDocResult;
import kasa.device.FiskalPrinter;
import kasa.library.Nat;
import kasa.library.TngUtilities;
import kasa.swing.TngSwing;

/** Work with the fiscal printer. */
public class FiskalUtilities {

  /** True for a VAT rate that the fiscal printer has. */
  public static boolean verifyTax(BigDecimal sadzba) {
    // compareTo ignores scale, so a rate of 20 matches 20.00, which equals would not.
    return FiskalPrinter.getVatRates().stream().anyMatch(r -> r.compareTo(sadzba) == 0);
  }

  /**
   * Registers the voucher's total as a cash-in with the info text. With result.canExists the
   * printer's document of the same voucher is reused. On failure the error is shown and
   * result.fiskalized stays false.
   */
  public static void fiskalizeCashInOut(Voucher voucher, String info, FiskalDocResult result) {
    try {
      // With canExists, findDocument is asked first; only when it gives false is a new cash-in
      // registered.
      if(!result.canExists || !FiskalPrinter.findDocument(voucher.xx, result)) {
        FiskalPrinter.registerCashInOut(voucher.xx, voucher.suma, info, result);
      }
      // Reached only when neither printer call threw.
      result.fiskalized = true;
    } catch(Exception e) {
      TngUtilities.errorLog(Nat.nox("Fiškálna tlačiareň, doklad %1: %2", voucher.xx, e.getMessage()));
      TngSwing.msgError(Nat.x("Doklad sa nepodarilo zaevidovať na fiškálnej tlačiarni: %1", e.getMessage()));
    }
  }
}
