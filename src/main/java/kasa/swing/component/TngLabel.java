package kasa.swing.component;

import java.awt.Font;

import javax.swing.JLabel;

public class TngLabel extends JLabel {

  /** Sets the style and scales the font size by ratio. */
  public void changeFontRelative(int style, float ratio) {
    Font f = getFont();
    // E.g. ratio 1.5 on a 12-point font gives 18 points.
    setFont(f.deriveFont(style, f.getSize2D() * ratio));
  }
}
