/*
 * Builds a Swing form for editing the host and port of a TerminalGpeCz payment terminal, kept in a
 * shared parameter tree. setData binds the tree and fills the fields, doSave checks the input and
 * writes the tree back through KasaShare.saveParams, and the static createTerminal reads the same
 * "Host" and "Port" keys to build a configured terminal. setData has to run before doSave, because
 * doSave writes into the tree that setData stored.
 */
package kasa.panel.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.device.TerminalGpeCz;
import kasa.library.Nat;
import kasa.library.TngPrmTree;
import kasa.panel.terminal.TerminalHandlerKasa;
import kasa.swing.TngPanel;
import kasa.swing.TngSwing;
import kasa.swing.component.TngLabel;
import kasa.swing.component.TngTextField;
import kasa.swing.component.TngTextFieldInteger;

public class PanelConfigTerminalGpeCz extends TngPanel {

  private final GridBagLayout gridBagLayout1 = new GridBagLayout();
  private final TngLabel jLabelHost = new TngLabel();
  private final TngLabel jLabelPort = new TngLabel();
  private final TngTextField jHost = new TngTextField();
  private final TngTextFieldInteger jPort = new TngTextFieldInteger();
  /**
   * Set only by setData; doSave clears and refills this same object, so it is null until setData
   * has run.
   */
  private TngPrmTree params;

  public PanelConfigTerminalGpeCz() {
    try {
      // A failure while building the form is shown to the user rather than thrown, so the panel
      // object is still created, possibly with components missing.
      jbInit();
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    this.setTitle(Nat.x("Konfigurácia platobného terminálu %1", TerminalGpeCz.NAME));
    jLabelHost.setText(Nat.x("Host"));
    jLabelPort.setText(Nat.x("Port"));
    // Two-column grid: labels sit in column 0, aligned right with a 5-pixel gap, and inputs sit in
    // column 1. Only the host field has weightx 1.0 and fills horizontally, so it takes any extra
    // width.
    this.add(jLabelHost, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
    this.add(jHost, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
    this.add(jLabelPort, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
    this.add(jPort, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
    jHost.setColumns(24);
    // Limits the port input to the TCP port range, 1 to 65535.
    jPort.setMinValue(1);
    jPort.setMaxValue(65535);
    jPort.setColumns(4);
    setOptimalSize();
  }

  @Override
  public boolean doSave() throws Exception {
    // Checks run in order and stop at the first failure: service password, then host, then port.
    // Nothing is written unless all three pass.
    if (!KasaUtilities.verifyServicePassword()) return false;
    if (jHost.isEmpty()) return TngSwing.msgNovalid(Nat.x("Zadajte host"), jHost);
    if (jPort.isEmpty()) return TngSwing.msgNovalid(Nat.x("Zadajte port"), jPort);
    // Clearing first means the saved tree holds only the two keys written below; any other entries
    // it had are dropped.
    params.clear();
    params.setString("Host", jHost.getText());
    params.setInt("Port", jPort.getInteger());
    KasaShare.saveParams(params);
    return true;
  }

  public void setData(TngPrmTree params) {
    this.params = params;
    jHost.setText(params.getString("Host"));
    // A tree without a Port value shows 2050. createTerminal falls back to the same 2050, so
    // change both together.
    jPort.setInteger(params.getInt("Port", 2050));
  }

  public static TerminalGpeCz createTerminal(TngPrmTree params) {
    TerminalGpeCz terminal = new TerminalGpeCz();
    terminal.setHost(params.getString("Host"));
    terminal.setPort(params.getInt("Port", 2050));
    // Each call builds a new terminal with its own handler and with logging on. It reads only the
    // tree, so edits still unsaved in the form have no effect.
    terminal.setHandler(new TerminalHandlerKasa());
    terminal.setLogging(true);
    return terminal;
  }
}
