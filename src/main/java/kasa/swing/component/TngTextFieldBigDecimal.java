package kasa.swing.component;

import java.math.BigDecimal;

/** A field for a decimal number, typed as "12,30" or "12.30". */
public class TngTextFieldBigDecimal extends TngTextField {
  private int minDecimals;

  /** sign '\u00b1' allows a minus; length counts all digits, decimals those after the point. */
  public void setFieldSize(char sign, int length, int decimals) {
    // Length 11 with 2 decimals gives -?\d{0,9}([.,]\d{0,2})?. Partial input such as "-" or "12,"
    // passes, so typing can go on.
    String re = (sign == '\u00b1' ? "-?" : "") + "\\d{0," + (length - decimals) + "}([.,]\\d{0," + decimals + "})?";
    setFilter(t -> t.matches(re));
  }

  public void setMinDecimals(int minDecimals) {
    this.minDecimals = minDecimals;
  }

  /** An empty or incomplete field gives 0. */
  public BigDecimal getBigDecimal() {
    try {
      // The empty text, a lone "-" and a lone "," all give 0. "12," reads as 12.
      return new BigDecimal(getText().trim().replace(',', '.'));
    } catch(NumberFormatException e) {
      return BigDecimal.ZERO;
    }
  }

  public void setBigDecimal(BigDecimal value) {
    if(value == null) {
      setEmpty();
      return;
    }
    // Pads to minDecimals but never rounds: 12.5 with minDecimals 2 shows "12,50".
    setText((value.scale() < minDecimals ? value.setScale(minDecimals) : value).toPlainString().replace('.', ','));
  }
}
