/*
 * Provides the settings form for the TerminalGpEcr2 payment terminal, editing a host and a port
 * held in a TngPrmTree. setData fills the fields and keeps the tree, and doSave rewrites and
 * persists that same tree after a password check and empty-field validation. The static
 * createTerminal builds a terminal from a saved tree. It uses port 20008 when none is stored, the
 * same default setData displays.
 */
package kasa.panel.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.device.TerminalGpEcr2;
import kasa.library.Nat;
import kasa.library.TngPrmTree;
import kasa.panel.terminal.TerminalHandlerKasa;
import kasa.swing.TngPanel;
import kasa.swing.TngSwing;
import kasa.swing.component.TngLabel;
import kasa.swing.component.TngTextField;
import kasa.swing.component.TngTextFieldInteger;

public class PanelConfigTerminalGpEcr2 extends TngPanel
{
   private final GridBagLayout gridBagLayout1 = new GridBagLayout();
   private final TngLabel jLabelHost = new TngLabel();
   private final TngLabel jLabelPort = new TngLabel();

   private final TngTextField jHost = new TngTextField();
   private final TngTextFieldInteger jPort = new TngTextFieldInteger();
   /**
    * Tree from setData that doSave overwrites; null until setData is called.
    */
   private TngPrmTree params;

   /**
    * A failure while laying out the form is reported through exceptionShow, not thrown to the
    * caller.
    */
   public PanelConfigTerminalGpEcr2() {
      try{
            jbInit();
         }
      catch(Throwable e){
            TngSwing.exceptionShow(e);
         }
   }

   private void jbInit() throws Exception
   {
      this.setLayout(gridBagLayout1);
      this.setTitle(Nat.x("Konfigurácia platobného terminálu %1", TerminalGpEcr2.NAME));

      jLabelHost.setText(Nat.x("Host"));
      jLabelPort.setText(Nat.x("Port"));

      this.add(jLabelHost, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
      this.add(jHost, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));

      this.add(jLabelPort, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
      this.add(jPort, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));

      jHost.setColumns(24);
      // Input is bounded to the TCP port range 1..65535.
      jPort.setMinValue(1);
      jPort.setMaxValue(65535);
      jPort.setColumns(4);

      setOptimalSize();
   }

   @Override
   public boolean doSave() throws Exception
   {
      // The service password must pass or the method returns false untouched.
      if (!KasaUtilities.verifyServicePassword())
         return false;
      // Host is validated before port; the first empty field's msgNovalid result is returned and
      // nothing is saved.
      if (jHost.isEmpty())
         return TngSwing.msgNovalid(Nat.x("Zadajte host"), jHost);
      if (jPort.isEmpty())
         return TngSwing.msgNovalid (Nat.x("Zadajte port"), jPort);
      // Clearing leaves only Host and the integer Port in the saved tree.
      params.clear();
      params.setString("Host", jHost.getText());
      params.setInt("Port", jPort.getInteger());
      KasaShare.saveParams(params);
      return true;
   }

   public void setData(TngPrmTree params)
   {
      this.params = params;
      jHost.setText(params.getString("Host"));
      // 20008 fills the field when no Port is stored and must equal createTerminal's default, so
      // an unsaved form shows the port the terminal will really use.
      jPort.setInteger(params.getInt("Port", 20008));
   }

   /**
    * Static and form-independent: each call builds a terminal with its own TerminalHandlerKasa and
    * logging on.
    */
   public static TerminalGpEcr2 createTerminal(TngPrmTree params)
   {
      TerminalGpEcr2 terminal = new TerminalGpEcr2();
      terminal.setHost(params.getString("Host"));
      terminal.setPort(params.getInt("Port", 20008));
      terminal.setHandler(new kasa.panel.terminal.TerminalHandlerKasa());
      terminal.setLogging(true);
      return terminal;
   }

}
