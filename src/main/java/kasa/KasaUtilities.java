package kasa;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import kasa.library.Nat;
import kasa.swing.TngSwing;

public class KasaUtilities {

  /** Asks for the service password; a wrong or cancelled entry says so and gives false. */
  public static boolean verifyServicePassword() {
    JPasswordField field = new JPasswordField(12);
    int r = JOptionPane.showConfirmDialog(TngSwing.owner(), field, Nat.x("Servisné heslo"),
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    if(r != JOptionPane.OK_OPTION) {
      return TngSwing.msgWarning(Nat.x("Servisné heslo nebolo zadané"));
    }
    if(!new String(field.getPassword()).equals(KasaShare.config.servisHeslo)) {
      return TngSwing.msgWarning(Nat.x("Nesprávne servisné heslo"));
    }
    return true;
  }
}
