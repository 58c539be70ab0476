package kasa;

/** A product found by its barcode. */
public class BarcodeItem {
  private final String kod;

  BarcodeItem(String kod) {
    this.kod = kod;
  }

  /**
   * Returns the kod that findBarcode read from tovar for the scanned EAN.
   */
  public String getTovar() {
    return kod;
  }
}
