/*
 * Extends JTextField so that both Enter and losing the focus fire the field's action listeners,
 * and Enter then moves the focus to the next component. Subclasses restrict input through
 * setFilter, which judges the whole text an edit would produce before letting it in.
 */
package kasa.swing.component;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field: Enter fires the action and moves the focus on, losing the focus fires the action
 * too; both can be switched off.
 */
public class TngTextField extends JTextField {
  private boolean enterTransfersFocus = true;
  private boolean actionOnLostFocus = true;

  public TngTextField() {
    this(0);
  }

  public TngTextField(int columns) {
    super(columns);
    // Bound in the field's own input map, so this field's Enter runs tngEnter instead of
    // JTextField's default handling.
    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "tngEnter");
    getActionMap().put("tngEnter", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The listeners run first, while the field still holds the focus, and only then does the
        // focus move.
        postActionEvent();
        if(enterTransfersFocus) {
          transferFocus();
        }
      }
    });
    addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        // Temporary losses, such as to a popup or another window, and non-editable fields fire
        // nothing. After Enter with transfer, the permanent focus loss fires the action a second
        // time.
        if(actionOnLostFocus && isEditable() && !e.isTemporary()) {
          fireActionPerformed();
        }
      }
    });
  }

  public void suppressActionOnLostFocus() {
    actionOnLostFocus = false;
  }

  public void enterNotTransferFocus() {
    enterTransfersFocus = false;
  }

  public void setReadOnly(boolean readOnly) {
    setEditable(!readOnly);
  }

  public boolean isEmpty() {
    return getText().isEmpty();
  }

  public void setEmpty() {
    setText("");
  }

  /** Refuses every edit (typed or set) whose resulting text the rule does not accept. */
  protected void setFilter(Predicate<String> accept) {
    ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
      @Override
      public void insertString(FilterBypass fb, int offset, String s, AttributeSet a) throws BadLocationException {
        replace(fb, offset, 0, s, a);
      }

      @Override
      public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
        replace(fb, offset, length, "", null);
      }

      @Override
      public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet a) throws BadLocationException {
        // Builds the text as it would be after the edit: with "12,3", inserting "0" at offset 4
        // gives "12,30", which the rule then judges.
        String t = fb.getDocument().getText(0, fb.getDocument().getLength());
        String n = t.substring(0, offset) + (s == null ? "" : s) + t.substring(offset + length);
        if(accept.test(n)) {
          // A refused edit leaves the document unchanged and beeps; setText with a refused value
          // is blocked the same way.
          super.replace(fb, offset, length, s, a);
        } else {
          Toolkit.getDefaultToolkit().beep();
        }
      }
    });
  }
}
