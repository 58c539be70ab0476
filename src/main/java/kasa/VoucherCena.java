package kasa;

import java.math.BigDecimal;

/** A price of a product in a price group. */
public class VoucherCena {
  /**
   * The group that actually had the price, which may be a fallback group.
   */
  public String censkup;
  public BigDecimal cenaSdph;
  public BigDecimal sadzbaDph;
}
