package kasa;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import kasa.device.Terminal;
import kasa.device.TerminalAxa;
import kasa.device.TerminalBesteron;
import kasa.device.TerminalCsobCz;
import kasa.device.TerminalCsobSk;
import kasa.device.TerminalFiskalPro;
import kasa.device.TerminalGpEcr2;
import kasa.device.TerminalGpeCz;
import kasa.device.TerminalPrintecBase;
import kasa.device.TerminalPrintecCoop;
import kasa.device.TerminalSonetEcr2;
import kasa.device.TerminalResultMobile;
import kasa.device.TerminalResultUnikasa;
import kasa.library.Nat;
import kasa.library.TngConnection;
import kasa.library.TngPrmTree;
import kasa.library.TngUtilities;
import kasa.panel.config.PanelConfigTerminalAxa;
import kasa.panel.config.PanelConfigTerminalBesteron;
import kasa.panel.config.PanelConfigTerminalCsobCz;
import kasa.panel.config.PanelConfigTerminalCsobSk;
import kasa.panel.config.PanelConfigTerminalFiskalPro;
import kasa.panel.config.PanelConfigTerminalGpEcr2;
import kasa.panel.config.PanelConfigTerminalGpeCz;
import kasa.panel.config.PanelConfigTerminalPrintecBase;
import kasa.panel.config.PanelConfigTerminalPrintecCoop;
import kasa.panel.config.PanelConfigTerminalSonetEcr2;
import kasa.swing.TngSwing;

/** The program's payment terminal and every operation on it. */
public class TerminalUtilities {
  static Terminal terminal;

  /**
   * Creates the terminal of the type named under "Terminal" from its subtree "Terminal.<type>";
   * an unknown or missing type leaves no terminal.
   */
  public static void createTerminal(TngPrmTree params) {
    String type = params.getString("Terminal");
    TngPrmTree p = params.getTree("Terminal." + type);
    switch(type == null ? "" : type) {
      case TerminalAxa.NAME: terminal = PanelConfigTerminalAxa.createTerminal(p); break;
      case TerminalBesteron.NAME: terminal = PanelConfigTerminalBesteron.createTerminal(p); break;
      case TerminalCsobCz.NAME: terminal = PanelConfigTerminalCsobCz.createTerminal(p); break;
      case TerminalCsobSk.NAME: terminal = PanelConfigTerminalCsobSk.createTerminal(p); break;
      case TerminalFiskalPro.NAME: terminal = PanelConfigTerminalFiskalPro.createTerminal(p); break;
      case TerminalGpEcr2.NAME: terminal = PanelConfigTerminalGpEcr2.createTerminal(p); break;
      case TerminalGpeCz.NAME: terminal = PanelConfigTerminalGpeCz.createTerminal(p); break;
      case TerminalPrintecBase.NAME: terminal = PanelConfigTerminalPrintecBase.createTerminal(p); break;
      case TerminalPrintecCoop.NAME: terminal = PanelConfigTerminalPrintecCoop.createTerminal(p); break;
      case TerminalSonetEcr2.NAME: terminal = PanelConfigTerminalSonetEcr2.createTerminal(p); break;
      default: terminal = null;
    }
  }

  /** A configured terminal, or a warning and false. */
  public static boolean checkTerminal() {
    if(terminal == null) {
      return TngSwing.msgWarning(Nat.x("Platobný terminál nie je nakonfigurovaný"));
    }
    return true;
  }

  private interface Operation {
    void run() throws Exception;
  }

  /** Runs an operation on the configured terminal; its error is logged and shown, and gives false. */
  private static boolean run(Operation operation) {
    if(!checkTerminal()) {
      return false;
    }
    try {
      operation.run();
      return true;
    } catch(Exception e) {
      TngUtilities.errorLog(Nat.nox("Platobný terminál: %1", e.getMessage()));
      TngSwing.msgError(e.getMessage());
      return false;
    }
  }

  public static boolean canTopMobile() {
    return terminal != null && terminal.can("mobile");
  }

  public static boolean reserveMobile(String ean, TerminalResultMobile result) {
    return run(() -> terminal.reserveMobile(ean, result));
  }

  public static boolean canUnikasa() {
    return terminal != null && terminal.can("unikasa");
  }

  public static boolean reserveUnikasa(String barcode, TerminalResultUnikasa result) {
    return run(() -> terminal.reserveUnikasa(barcode, result));
  }

  public static boolean revertMobile(String ean, String authCode) {
    return run(() -> terminal.revertMobile(ean, authCode));
  }

  /** True while reservations wait for their confirmation. */
  public static boolean needRealize() {
    return terminal != null && terminal.needRealize();
  }

  public static boolean realize() {
    return run(() -> terminal.realize());
  }

  public static void unrealize() {
    run(() -> terminal.unrealize());
  }

  public static void endSession() {
    run(() -> terminal.endSession());
  }

  /** Stores the slips of the session's AVAS operations in the local database. */
  public static void saveDocumentsAvas() {
    TngConnection connection = KasaShare.connectionLocal;
    PreparedStatement st = null;
    try {
      st = connection.prepareStatement("INSERT INTO terminaldoc (xx, datum, obsah) VALUES (?, ?, ?)");
      for(String slip : terminal.getAvasSlips()) {
        st.setString(1, TngConnection.getNewXx());
        st.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
        st.setString(3, slip);
        connection.executeUpdate(st);
      }
      connection.commit();
    } catch(Throwable e) {
      TngSwing.exceptionShow(e);
    }
    connection.close(st);
  }

  /**
   * After a failed confirmation: shows and logs the message with the auth codes, cancels the open
   * reservations, writes the failure into the voucher's note and asks whether the terminal's slip
   * shows the operation done. Returns true when it did not happen, so no fiscal cash-in is made.
   */
  public static boolean resolveRealizeError(Voucher voucher, String type, String message, String authCodes) {
    String h = Nat.x("%1\nAutorizačné kódy: %2", message, authCodes);
    TngUtilities.errorLog(Nat.nox("%1 %2: %3", type, voucher.xx, h));
    TngSwing.msgError(h);
    unrealize();
    voucher.poznamka = voucher.poznamka + "\n" + Nat.x("Neúspešné potvrdenie, autorizačné kódy: %1", authCodes);
    try {
      savePoznamka(voucher);
    } catch(SQLException e) {
      TngSwing.exceptionShow(e);
    }
    return !TngSwing.msgAsk(Nat.x("Ukazuje potvrdenka platobného terminálu, že operácia prebehla úspešne?"));
  }

  private static void savePoznamka(Voucher voucher) throws SQLException {
    TngConnection connection = KasaShare.connectionLocal;
    PreparedStatement st = connection.prepareStatement("UPDATE pckasadokh SET poznamka=? WHERE xx=?");
    try {
      st.setString(1, voucher.poznamka);
      st.setString(2, voucher.xx);
      connection.executeUpdate(st);
      connection.commit();
    } finally {
      connection.close(st);
    }
  }
}
