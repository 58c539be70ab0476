package kasa.panel.terminal;

/**
 * The data of a UniKasa payment, kept in the voucher's note as its first line
 * "UNIKASA;barcode;authCode;vydavatel;payWithBankOnly;realized".
 */
public class UnikasaInfo {
  private static final String PREFIX = "UNIKASA";

  public boolean payWithBankOnly;
  public String barcode;
  public String authCode;
  public String vydavatel;
  public boolean realized;

  public String compose() {
    // Fields must hold no ";" or line break for decompose to read them back. A null field is
    // written as the text "null".
    return String.join(";", PREFIX, barcode, authCode, vydavatel, String.valueOf(payWithBankOnly), String.valueOf(realized));
  }

  /** Reads the note back; a note that holds no UniKasa data leaves barcode null. */
  public void decompose(String poznamka) {
    // barcode is cleared first, so a note without UniKasa data never keeps an earlier barcode. The
    // other fields keep their old values.
    barcode = null;
    // Only the first line is read. Limit -1 keeps empty trailing fields, so
    // "UNIKASA;;;;false;false" still has 6 parts.
    String[] h = poznamka == null ? new String[0] : poznamka.split("\n")[0].split(";", -1);
    if(h.length == 6 && h[0].equals(PREFIX)) {
      barcode = h[1];
      authCode = h[2];
      vydavatel = h[3];
      payWithBankOnly = Boolean.parseBoolean(h[4]);
      realized = Boolean.parseBoolean(h[5]);
    }
  }
}
