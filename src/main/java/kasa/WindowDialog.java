package kasa;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

import kasa.device.Readers;
import kasa.device.ReadersListener;
import kasa.library.Nat;
import kasa.swing.TngPanel;
import kasa.swing.TngSwing;
import kasa.swing.component.TngButton;

/**
 * Modal dialog around a TngPanel. Flag 1 adds OK (F10, runs doSave), flag 2 adds Cancel (Esc and
 * the window's close, run doCancel); other bits are accepted and have no effect here.
 */
public class WindowDialog extends JDialog {
  private static final int OK = 1;
  private static final int CANCEL = 2;

  private final TngPanel panel;
  private boolean saved;

  private WindowDialog(TngPanel panel, int flags) {
    // The owner is whichever window is active now, which may be null.
    super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), panel.getTitle(), ModalityType.APPLICATION_MODAL);
    this.panel = panel;
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    if((flags & OK) != 0) {
      buttons.add(button(Nat.x("Uložiť"), KeyEvent.VK_F10, true));
    }
    if((flags & CANCEL) != 0) {
      buttons.add(button(Nat.x("Zrušiť"), KeyEvent.VK_ESCAPE, false));
      // With Cancel, closing the window goes through doCancel, which may keep the dialog open.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
          close(false);
        }
      });
    }
    ((JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // A panel that already has a size keeps it as its preferred size for pack.
    if(panel.getWidth() > 0) {
      panel.setPreferredSize(panel.getSize());
    }
    getContentPane().add(panel, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(getOwner());
  }

  private TngButton button(String text, int hitKey, boolean save) {
    TngButton b = new TngButton();
    b.setText(text);
    b.setHitKey(hitKey);
    b.addActionListener(e -> close(save));
    return b;
  }

  /** Closes the dialog when doSave or doCancel allows it. */
  private void close(boolean save) {
    try {
      if(save ? panel.doSave() : panel.doCancel()) {
        // A refused doSave or doCancel leaves the dialog open and saved unchanged.
        saved = save;
        dispose();
      }
    } catch(Throwable e) {
      // An exception in doSave or doCancel is shown and the dialog stays open.
      TngSwing.exceptionShow(e);
    }
  }

  /**
   * Returns true when the dialog was closed through doSave. While it is open, the readers' codes go
   * to the panel when it is a ReadersListener.
   */
  public static boolean runModal(TngPanel panel, int flags) {
    WindowDialog d = new WindowDialog(panel, flags);
    // The previous listener comes back in finally, so a nested dialog returns reader codes to its
    // parent.
    ReadersListener previous = Readers.setListener(panel instanceof ReadersListener ? (ReadersListener) panel : null);
    try {
      d.setVisible(true);
    } finally {
      Readers.setListener(previous);
    }
    return d.saved;
  }
}
