package kasa.device;

/** A fiscal document of a voucher. */
public class FiskalDocResult {
  /** The printer may already hold the voucher's document. */
  public boolean canExists;
  /**
   * These are plain data fields. Each starts false or null until someone sets it.
   */
  public boolean fiskalized;
  public String cislo;
  public String id;
}
