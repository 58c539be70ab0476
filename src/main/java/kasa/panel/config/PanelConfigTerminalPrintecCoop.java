/*
 * Builds a Swing form that edits the host, port and terminal ID of a TerminalPrintecCoop payment
 * terminal, stored in a parameter tree under "Host", "Port" and "IdTerminal". setData attaches the
 * tree and populates the fields, doSave validates the input and saves the tree through
 * KasaShare.saveParams, and the static createTerminal builds a ready terminal from the same keys.
 * doSave writes into the tree given to setData, so setData must come first.
 */
package kasa.panel.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.device.TerminalPrintecCoop;
import kasa.library.Nat;
import kasa.library.TngPrmTree;
import kasa.panel.terminal.TerminalHandlerKasa;
import kasa.swing.TngPanel;
import kasa.swing.TngSwing;
import kasa.swing.component.TngLabel;
import kasa.swing.component.TngTextField;
import kasa.swing.component.TngTextFieldInteger;

public class PanelConfigTerminalPrintecCoop extends TngPanel {

  private final GridBagLayout gridBagLayout1 = new GridBagLayout();
  private final TngLabel jLabelHost = new TngLabel();
  private final TngLabel jLabelPort = new TngLabel();
  private final TngLabel jLabelTerminalId = new TngLabel();
  private final TngTextField jHost = new TngTextField();
  private final TngTextFieldInteger jPort = new TngTextFieldInteger();
  private final TngTextField jTerminalId = new TngTextField(16);
  /**
   * Reference kept from setData; doSave empties and repopulates this same tree, so it is null
   * until setData runs.
   */
  private TngPrmTree params;

  public PanelConfigTerminalPrintecCoop() {
    try {
      // An error while assembling the form is reported through TngSwing.exceptionShow, not
      // propagated, so the constructor returns even if layout setup failed partway.
      jbInit();
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    this.setTitle(Nat.x("Konfigurácia platobného terminálu %1", TerminalPrintecCoop.NAME));
    jLabelHost.setText(Nat.x("Host"));
    jLabelPort.setText(Nat.x("Port"));
    jLabelTerminalId.setText(Nat.x("ID terminálu"));
    // Grid of three rows (host, port, terminal ID): labels are right-aligned in column 0 with a
    // 5-pixel gap, and inputs are in column 1. Only the host input stretches horizontally, via
    // weightx 1.0.
    this.add(jLabelHost, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
    this.add(jHost, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
    this.add(jLabelPort, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
    this.add(jPort, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
    this.add(jLabelTerminalId, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
    this.add(jTerminalId, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
    jHost.setColumns(24);
    // Accepts only ports from 1 to 65535.
    jPort.setMinValue(1);
    jPort.setMaxValue(65535);
    jPort.setColumns(4);
    jTerminalId.setColumns(16);
    setOptimalSize();
  }

  @Override
  public boolean doSave() throws Exception {
    // Checks run in order: service password, host, port, terminal ID. The first one that fails
    // ends the save, and the tree is not modified.
    if (!KasaUtilities.verifyServicePassword()) return false;
    if (jHost.isEmpty()) return TngSwing.msgNovalid(Nat.x("Zadajte host"), jHost);
    if (jPort.isEmpty()) return TngSwing.msgNovalid(Nat.x("Zadajte port"), jPort);
    if (jTerminalId.isEmpty()) return TngSwing.msgNovalid(Nat.x("Zadajte ID terminálu"), jTerminalId);
    // Clearing before writing leaves exactly Host, Port and IdTerminal in the saved tree; any
    // earlier extra keys are lost.
    params.clear();
    params.setString("Host", jHost.getText());
    params.setInt("Port", jPort.getInteger());
    params.setString("IdTerminal", jTerminalId.getText());
    KasaShare.saveParams(params);
    return true;
  }

  public void setData(TngPrmTree params) {
    this.params = params;
    jHost.setText(params.getString("Host"));
    // Falls back to 50000 when no Port is stored. createTerminal uses the same fallback, so change
    // them together.
    jPort.setInteger(params.getInt("Port", 50000));
    jTerminalId.setText(params.getString("IdTerminal"));
  }

  public static TerminalPrintecCoop createTerminal(TngPrmTree params) {
    TerminalPrintecCoop printec = new TerminalPrintecCoop();
    printec.setHost(params.getString("Host"));
    printec.setPort(params.getInt("Port", 50000));
    printec.setIdTerminal(params.getString("IdTerminal"));
    // The application ID is fixed here; it is neither stored in the tree nor offered in the form.
    printec.setIdApplication("SAMPLE_POS");
    // Each call yields a new terminal with a new handler and logging on, built only from saved
    // tree values, not from the form.
    printec.setHandler(new TerminalHandlerKasa());
    printec.setLogging(true);
    return printec;
  }
}
