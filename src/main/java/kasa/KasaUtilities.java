/*
 * Two checks used at the till: finding a product code by its EAN in the local database, and asking
 * for the service password and comparing it with the configured one. Each method tells the user
 * about a negative outcome itself, so callers only test for null or false.
 */
package kasa;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import kasa.library.Nat;
import kasa.swing.TngSwing;

public class KasaUtilities {
  /**
   * Zero with scale 2, so equals() matches sums rounded to two decimals, which BigDecimal.ZERO
   * with scale 0 does not.
   */
  public static final BigDecimal SUMA_ZERO = new BigDecimal("0.00");

  /** The product with the EAN code; an unknown code says so and gives null. */
  public static BarcodeItem findBarcode(String code, Voucher voucher) throws SQLException {
    PreparedStatement st = KasaShare.connectionLocal.prepareStatement("SELECT kod FROM tovar WHERE ean=?");
    try {
      st.setString(1, code);
      ResultSet rs = st.executeQuery();
      if(rs.next()) {
        return new BarcodeItem(rs.getString(1));
      }
    } finally {
      // The statement is closed on every path, including an early return and an exception, before
      // any warning is shown.
      KasaShare.connectionLocal.close(st);
    }
    TngSwing.msgWarning(Nat.x("Neznámy čiarový kód %1", code));
    return null;
  }

  /** Asks for the service password; a wrong or cancelled entry says so and gives false. */
  public static boolean verifyServicePassword() {
    JPasswordField field = new JPasswordField(12);
    // The anonymous subclass overrides selectInitialValue so that the password field, not a
    // button, has the focus when the dialog opens.
    JOptionPane pane = new JOptionPane(field, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
      @Override
      public void selectInitialValue() {
        super.selectInitialValue();
        field.requestFocusInWindow();
      }
    };
    JDialog dialog = pane.createDialog(TngSwing.owner(), Nat.x("Servisné heslo"));
    dialog.setVisible(true);
    dialog.dispose();
    // Anything other than OK_OPTION, including a closed window, counts as not entered.
    if(!Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue())) {
      return TngSwing.msgWarning(Nat.x("Servisné heslo nebolo zadané"));
    }
    if(!new String(field.getPassword()).equals(KasaShare.config.servisHeslo)) {
      return TngSwing.msgWarning(Nat.x("Nesprávne servisné heslo"));
    }
    return true;
  }
}
