/*
 * Keeps the single payment terminal that the program uses, built from the settings, and wraps each
 * of its operations so that a missing terminal or a thrown exception ends in a message instead of
 * propagating. Most operations pass through run, which checks the terminal first and turns any
 * exception into a logged and shown error and false. Queries pass through show, which also
 * displays the returned text. The can* methods let the interface offer only what the configured
 * terminal supports. The class also stores AVAS slips in terminaldoc, lists and reprints them on
 * the fiscal printer, and handles a failed confirmation of reservations.
 */
package kasa;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import kasa.device.FiskalPrinter;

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
import kasa.panel.terminal.PanelTopMobile;
import kasa.panel.terminal.PanelUnikasa;
import kasa.swing.TngSwing;

/** The program's payment terminal and every operation on it. */
public class TerminalUtilities {
  /**
   * Set only by createTerminal. Null means no terminal, which checkTerminal, needRealize and the
   * can* methods test before use.
   */
  static Terminal terminal;

  /**
   * Creates the terminal of the type named under "Terminal" from its subtree "Terminal.<type>";
   * an unknown or missing type leaves no terminal.
   */
  public static void createTerminal(TngPrmTree params) {
    String type = params.getString("Terminal");
    // With no Terminal setting this asks for the subtree "Terminal.null". The switch then takes
    // the default, so that tree is never used.
    TngPrmTree p = params.getTree("Terminal." + type);
    // A switch on a null String throws NullPointerException, so a missing type is turned into the
    // empty string and reaches the default.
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
      // Also clears a terminal left by an earlier call, so a repeated call with an unknown type
      // leaves none.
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

  /**
   * Like Runnable, but it may throw checked exceptions, so terminal calls can be passed to run as
   * lambdas.
   */
  private interface Operation {
    void run() throws Exception;
  }

  /** Runs an operation on the configured terminal; its error is logged and shown, and gives false. */
  private static boolean run(Operation operation) {
    // Without a terminal, the warning comes from checkTerminal and the operation never starts.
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

  /**
   * Like Operation, but it returns the terminal's text answer for show to display.
   */
  private interface Query {
    String run() throws Exception;
  }

  /** Shows the terminal's answer to a query. */
  private static void show(Query query) {
    // A one-element array lets the lambda pass its result out, because a lambda can capture only
    // effectively final locals.
    String[] answer = new String[1];
    if(run(() -> answer[0] = query.run())) {
      // Shown only after success; on failure run has already shown the error.
      TngSwing.msgInfo(answer[0]);
    }
  }

  /**
   * The can* methods ask the terminal about a capability by name and give false, without a
   * warning, when no terminal is configured.
   */
  public static boolean canActualize() {
    return terminal != null && terminal.can("actualize");
  }

  public static boolean canLastTransaction() {
    return terminal != null && terminal.can("lasttransaction");
  }

  public static void reportDX() {
    run(() -> terminal.reportDX());
  }

  public static void reportDZ() {
    run(() -> terminal.reportDZ());
  }

  public static void payCheque() {
    PanelUnikasa.runModal();
  }

  public static void topMobile() {
    PanelTopMobile.runModal();
  }

  /** Asks the amount and returns it to the customer's bank card. */
  public static void refundCard() {
    if(!checkTerminal()) {
      return;
    }
    String h = JOptionPane.showInputDialog(TngSwing.owner(), Nat.x("Suma na vrátenie"), Nat.x("Vrátenie sumy na bankovú kartu"),
        JOptionPane.QUESTION_MESSAGE);
    // Null means the dialog was cancelled, so it returns without a message.
    if(h == null) {
      return;
    }
    BigDecimal suma;
    try {
      // Accepts a decimal comma, so " 12,50 " becomes 12.50. Text that is not a number becomes
      // zero and then fails the positive check below.
      suma = new BigDecimal(h.trim().replace(',', '.'));
    } catch(NumberFormatException e) {
      suma = BigDecimal.ZERO;
    }
    if(suma.signum() <= 0) {
      TngSwing.msgNovalid(Nat.x("Zadajte kladnú sumu"));
      return;
    }
    // An effectively final copy, because the lambda cannot capture suma, which is assigned on two
    // paths.
    BigDecimal amount = suma;
    run(() -> terminal.refund(amount));
  }

  public static void showInfo() {
    if(checkTerminal()) {
      TngSwing.msgInfo(terminal.getInfo());
    }
  }

  public static void testLinkAC() {
    show(() -> terminal.testLinkAC());
  }

  public static void testLinkAVAS() {
    show(() -> terminal.testLinkAVAS());
  }

  public static void lastTransaction() {
    show(() -> terminal.lastTransaction());
  }

  public static void actualize() {
    show(() -> terminal.actualize());
  }

  /** A stored slip, listed by its date and first line. */
  private record Slip(Timestamp datum, String obsah) {
    @Override
    public String toString() {
      // Only the text before the first newline is listed; a slip without a newline is shown whole.
      return TngUtilities.dateOrDateTimeToStr(datum) + "  " + obsah.split("\n")[0];
    }
  }

  /** The stored slips, newest first. */
  private static List<Slip> loadSlips() throws SQLException {
    List<Slip> slips = new ArrayList<>();
    // Newest first, so index 0 is the last stored slip: printLastDocument prints it, and
    // viewDocuments offers it as the default choice.
    PreparedStatement st = KasaShare.connectionLocal.prepareStatement("SELECT datum, obsah FROM terminaldoc ORDER BY datum DESC");
    try {
      ResultSet rs = st.executeQuery();
      while(rs.next()) {
        slips.add(new Slip(rs.getTimestamp(1), rs.getString(2)));
      }
    } finally {
      KasaShare.connectionLocal.close(st);
    }
    // The empty case is reported here, so both callers just return quietly on an empty list.
    if(slips.isEmpty()) {
      TngSwing.msgInfo(Nat.x("Nie je uložená žiadna potvrdenka"));
    }
    return slips;
  }

  public static void printLastDocument() {
    try {
      List<Slip> slips = loadSlips();
      if(!slips.isEmpty()) {
        FiskalPrinter.print(slips.get(0).obsah);
      }
    } catch(SQLException e) {
      TngSwing.exceptionShow(e);
    }
  }

  /** Lists the stored slips and prints the chosen one. */
  public static void viewDocuments() {
    try {
      // An array, because JOptionPane lists each element by its toString and returns the chosen
      // element itself.
      Slip[] slips = loadSlips().toArray(new Slip[0]);
      if(slips.length == 0) {
        return;
      }
      Object chosen = JOptionPane.showInputDialog(TngSwing.owner(), Nat.x("Vyberte potvrdenku na tlač"), Nat.x("Potvrdenky"),
          JOptionPane.PLAIN_MESSAGE, null, slips, slips[0]);
      if(chosen != null) {
        // The cast holds because the dialog returns one of the given Slip objects, or null when
        // cancelled.
        FiskalPrinter.print(((Slip) chosen).obsah);
      }
    } catch(SQLException e) {
      TngSwing.exceptionShow(e);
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
    // With no terminal there is nothing to confirm.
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
      // Each slip gets a new xx and the current time. A single commit runs after the loop, so the
      // rows are committed together.
      for(String slip : terminal.getAvasSlips()) {
        st.setString(1, TngConnection.getNewXx());
        st.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
        st.setString(3, slip);
        connection.executeUpdate(st);
      }
      connection.commit();
    } catch(Throwable e) {
      // Any failure, even a missing terminal, is only shown to the user, and the method returns
      // normally.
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
    // The open reservations are cancelled before the user is asked, whatever the later answer. A
    // failure here is shown by run, and the steps that follow still run.
    unrealize();
    // The failure text and its auth codes are added on a new line after the existing note.
    voucher.poznamka = voucher.poznamka + "\n" + Nat.x("Neúspešné potvrdenie, autorizačné kódy: %1", authCodes);
    try {
      voucher.savePoznamkaAndCommit(KasaShare.connectionLocal);
    } catch(SQLException e) {
      TngSwing.exceptionShow(e);
    }
    // "Yes" (the slip shows success) gives false, and the caller goes on with the cash-in. "No"
    // gives true.
    return !TngSwing.msgAsk(Nat.x("Ukazuje potvrdenka platobného terminálu, že operácia prebehla úspešne?"));
  }
}
