package kasa;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** An item of a voucher. */
public class VoucherItem {
  public final VoucherTovar tovar;
  public final BigDecimal mnozstvo;
  public final String censkup;
  public BigDecimal cena;
  public BigDecimal sadzbaDph;
  public BigDecimal suma;
  public String vyrcislo;

  /**
   * cena, sadzbaDph and suma stay null until a price is set.
   */
  public VoucherItem(VoucherTovar tovar, BigDecimal mnozstvo, String censkup) {
    this.tovar = tovar;
    this.mnozstvo = mnozstvo;
    this.censkup = censkup;
  }

  /** A top-up is sold at its price with VAT, without any discount. */
  public void setCenaForMobile(BigDecimal cena, BigDecimal sadzbaDph) {
    this.cena = cena;
    this.sadzbaDph = sadzbaDph;
    recalc();
  }

  void recalc() {
    // Rounded half up to cents: 3 × 0.335 = 1.005 gives 1.01.
    suma = cena.multiply(mnozstvo).setScale(2, RoundingMode.HALF_UP);
  }
}
