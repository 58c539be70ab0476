/*
 * Loads a cashier by login from the pokladnik table, keeping the name and the list of rights
 * stored as one comma-separated text. hasRight then checks that list for exact names such as the
 * PRAVO_* constants.
 */
package kasa;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import kasa.library.Nat;
import kasa.library.TngConnection;

/** The signed-in cashier and the rights given in the table pokladnik. */
public class Pokladnik {
  public static final String PRAVO_PREDAJ = "PREDAJ";
  public static final String PRAVO_UZAV_X = "UZAV_X";
  public static final String PRAVO_UZAV_DZ = "UZAV_DZ";

  public String login;
  public String meno;
  private List<String> prava;

  public static Pokladnik login(TngConnection connection, String login) throws Exception {
    PreparedStatement st = connection.prepareStatement("SELECT meno, prava FROM pokladnik WHERE login=?");
    try {
      st.setString(1, login);
      ResultSet rs = st.executeQuery();
      if(!rs.next()) {
        // An unknown login throws, and that ends KasaShare.init and with it the program start.
        throw new Exception(Nat.x("Pokladník %1 neexistuje", login));
      }
      Pokladnik p = new Pokladnik();
      p.login = login;
      p.meno = rs.getString(1);
      // The split keeps spaces, so rights must be stored as, for example, PREDAJ,UZAV_X for
      // hasRight to find UZAV_X.
      p.prava = Arrays.asList(rs.getString(2).split(","));
      return p;
    } finally {
      connection.close(st);
    }
  }

  public boolean hasRight(String pravo) {
    return prava.contains(pravo);
  }
}
