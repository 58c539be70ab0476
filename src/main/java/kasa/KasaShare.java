package kasa;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import kasa.library.Nat;
import kasa.library.TngConnection;
import kasa.library.TngPrmTree;
import kasa.swing.TngSwing;

/** What the whole program shares: settings, local database, signed-in cashier. */
public class KasaShare {
  public static TngPrmTree params;
  public static KasaConfig config;
  public static TngConnection connectionLocal;
  public static Pokladnik pokladnik;
  private static File paramsFile;

  /**
   * Reads the settings file, opens the local database (creating it when new), signs in the cashier
   * named in the settings and creates the configured payment terminal.
   */
  public static void init(String settingsFile) throws Exception {
    paramsFile = new File(settingsFile);
    params = TngPrmTree.load(paramsFile);
    config = new KasaConfig(params);
    connectionLocal = new TngConnection(params.getString("Database"));
    // The schema script runs on every start, so it must work against a database that already has
    // its tables.
    runScript("schema.sql");
    PreparedStatement st = connectionLocal.prepareStatement("SELECT COUNT(*) FROM pokladnik");
    ResultSet rs = st.executeQuery();
    rs.next();
    // Seed data is loaded only into an empty pokladnik table, so a cashier can exist for the login
    // below.
    if(rs.getInt(1) == 0) {
      runScript("data.sql");
    }
    connectionLocal.close(st);
    // Throws when the configured login has no row, which ends the program at start.
    pokladnik = Pokladnik.login(connectionLocal, params.getString("Pokladnik"));
    TerminalUtilities.createTerminal(params);
  }

  private static void runScript(String name) throws Exception {
    PreparedStatement st = connectionLocal.prepareStatement("RUNSCRIPT FROM ?");
    st.setString(1, "classpath:/kasa/" + name);
    st.execute();
    connectionLocal.close(st);
    // Each script is committed on its own.
    connectionLocal.commit();
  }

  /** True when the signed-in cashier has the right; otherwise says so. */
  public static boolean getAccess(String pravo) {
    if(pokladnik.hasRight(pravo)) {
      return true;
    }
    return TngSwing.msgWarning(Nat.x("Pokladník %1 nemá právo %2", pokladnik.meno, pravo));
  }

  /** Writes the whole settings file back. */
  public static void saveParams(TngPrmTree params) throws IOException {
    params.save(paramsFile);
  }
}
