package kasa.device;

import javax.swing.SwingUtilities;

import kasa.library.Nat;
import kasa.swing.TngSwing;

/** Hands the codes of the readers to the listener of the open dialog, on the event thread. */
public class Readers {
  /**
   * Only one listener is held at a time. A dialog replaces it and may later put back what
   * setListener returned.
   */
  private static ReadersListener listener;

  /** Returns the previous listener. */
  public static ReadersListener setListener(ReadersListener l) {
    // Returning the previous listener lets a nested dialog restore it when it closes.
    ReadersListener previous = listener;
    listener = l;
    return previous;
  }

  public static void codeReaded(String code, boolean isBarcode) {
    // This may be called from a reader thread. The listener is looked up on the event thread when
    // the code is handed over, not when it is read.
    SwingUtilities.invokeLater(() -> {
      if(listener != null) {
        listener.codeReaded(code, isBarcode);
      } else {
        // With no listener open, the user is told the code cannot be used, so a scan is never
        // dropped silently.
        showMsgUnusedCode(code);
      }
    });
  }

  public static void showMsgUnusedCode(String code) {
    TngSwing.msgWarning(Nat.x("Načítaný kód %1 sa tu nedá použiť", code));
  }
}
