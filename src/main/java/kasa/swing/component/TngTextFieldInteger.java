/*
 * A whole-number field whose filter admits only empty text or a number within the set bounds.
 */
package kasa.swing.component;

/** A field for a whole number within setMinValue..setMaxValue. */
public class TngTextFieldInteger extends TngTextField {
  private int minValue = Integer.MIN_VALUE;
  private int maxValue = Integer.MAX_VALUE;

  public TngTextFieldInteger() {
    // Nine digits at most keeps parseInt from overflowing. The bounds are read at each edit, and a
    // lone "-" is refused.
    setFilter(t -> t.isEmpty() || t.matches("-?\\d{1,9}") && Integer.parseInt(t) >= minValue && Integer.parseInt(t) <= maxValue);
  }

  public void setMinValue(int minValue) {
    this.minValue = minValue;
  }

  public void setMaxValue(int maxValue) {
    this.maxValue = maxValue;
  }

  /** null when empty. */
  public Integer getInteger() {
    return isEmpty() ? null : Integer.valueOf(getText());
  }

  public void setInteger(Integer value) {
    setText(value == null ? "" : value.toString());
  }
}
