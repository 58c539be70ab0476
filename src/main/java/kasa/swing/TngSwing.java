/*
 * Static message dialogs owned by the window that currently has focus. The validation and warning
 * helpers return false, so a check can end with return msgNovalid(...).
 */
package kasa.swing;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;

import kasa.library.Nat;

/** User messages over JOptionPane, owned by the active window. */
public class TngSwing {

  public static boolean msgNovalid(String msg) {
    return msgNovalid(msg, null);
  }

  /** Shows the message, then puts the focus into the field; returns false. */
  public static boolean msgNovalid(String msg, Component field) {
    // The dialog is modal, so the focus request runs only after the user closes it.
    show(msg, Nat.x("Neplatný údaj"), JOptionPane.WARNING_MESSAGE);
    if(field != null) {
      field.requestFocusInWindow();
    }
    return false;
  }

  public static boolean msgWarning(String msg) {
    show(msg, Nat.x("Upozornenie"), JOptionPane.WARNING_MESSAGE);
    return false;
  }

  public static void msgError(String msg) {
    show(msg, Nat.x("Chyba"), JOptionPane.ERROR_MESSAGE);
  }

  public static void msgInfo(String msg) {
    show(msg, Nat.x("Informácia"), JOptionPane.INFORMATION_MESSAGE);
  }

  public static boolean msgAsk(String msg) {
    // Closing the dialog without an answer counts as No.
    return JOptionPane.showConfirmDialog(owner(), msg, Nat.x("Otázka"), JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
  }

  public static void exceptionShow(Throwable e) {
    e.printStackTrace();
    // An exception without a message, such as a bare NullPointerException, shows its class name
    // through toString.
    msgError(e.getMessage() != null ? e.getMessage() : e.toString());
  }

  public static Component owner() {
    // Null when no window of this application is active, in which case JOptionPane falls back to a
    // default frame.
    return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
  }

  private static void show(String msg, String title, int type) {
    JOptionPane.showMessageDialog(owner(), msg, title, type);
  }
}
