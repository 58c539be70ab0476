package kasa.swing.component;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.KeyStroke;

/**
 * A button with a hit key: the key clicks the button anywhere in its window, and the key's name is
 * shown on the button.
 */
public class TngButton extends JButton {
  private String label;
  private String hitKeyText;

  public void setHitKey(int keyCode) {
    // Bound with WHEN_IN_FOCUSED_WINDOW, so the key works wherever the focus is in the window. A
    // second call rebinds the same action name.
    getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, 0), "hitKey");
    getActionMap().put("hitKey", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // A hidden or disabled button ignores its key.
        if(isShowing() && isEnabled()) {
          doClick();
        }
      }
    });
    setHitKeyText(KeyEvent.getKeyText(keyCode));
  }

  /** Shows a key name on the button without binding it. */
  public void setHitKeyText(String text) {
    hitKeyText = text;
    // Re-applies the stored label, so the key name is shown at once.
    setText(label);
  }

  @Override
  public void setText(String text) {
    // label keeps the text without the key. E.g. "OK" with F2 shows "OK (F2)", and an empty label
    // shows just "F2".
    label = text == null ? "" : text;
    if(hitKeyText == null) {
      super.setText(label);
    } else {
      super.setText(label.isEmpty() ? hitKeyText : label + " (" + hitKeyText + ")");
    }
  }
}
