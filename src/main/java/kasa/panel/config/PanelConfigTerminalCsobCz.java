/*
 * Provides the settings form for the TerminalCsobCz payment terminal, editing a host and a TCP
 * port kept in a TngPrmTree. setData stores the tree and fills the fields; doSave later checks the
 * password, validates the fields, then clears, rewrites and persists that same tree.
 * createTerminal reads the same keys statically and uses 26917 when no Port is stored, the same
 * default setData shows.
 */
package kasa.panel.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.device.TerminalCsobCz;
import kasa.library.Nat;
import kasa.library.TngPrmTree;
import kasa.panel.terminal.TerminalHandlerKasa;
import kasa.swing.TngPanel;
import kasa.swing.TngSwing;
import kasa.swing.component.TngLabel;
import kasa.swing.component.TngTextField;
import kasa.swing.component.TngTextFieldInteger;

public class PanelConfigTerminalCsobCz extends TngPanel
{
   private final GridBagLayout gridBagLayout1 = new GridBagLayout();
   private final TngLabel jLabelHost = new TngLabel();
   private final TngLabel jLabelPort = new TngLabel();

   private final TngTextField jHost = new TngTextField();
   private final TngTextFieldInteger jPort = new TngTextFieldInteger();
   /**
    * Held from setData so doSave can write back into the same tree; it is null until then.
    */
   private TngPrmTree params;

   /**
    * Errors while building the form are shown, not thrown.
    */
   public PanelConfigTerminalCsobCz() {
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
      this.setTitle(Nat.x("Konfigurácia platobného terminálu %1", TerminalCsobCz.NAME));

      jLabelHost.setText(Nat.x("Host"));
      jLabelPort.setText(Nat.x("Port"));

      this.add(jLabelHost, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
      this.add(jHost, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));

      this.add(jLabelPort, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
      this.add(jPort, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));

      jHost.setColumns(24);
      // 1..65535 is the valid TCP port range, and four columns leave room for up to 5 digits
      // visually.
      jPort.setMinValue(1);
      jPort.setMaxValue(65535);
      jPort.setColumns(4);

      setOptimalSize();
   }

   @Override
   public boolean doSave() throws Exception
   {
      // A failed service password check returns false before any validation.
      if (!KasaUtilities.verifyServicePassword())
         return false;
      // Host is checked before port; the first empty one is reported via msgNovalid, whose result
      // becomes the return value.
      if (jHost.isEmpty())
         return TngSwing.msgNovalid(Nat.x("Zadajte host"), jHost);
      if (jPort.isEmpty())
         return TngSwing.msgNovalid (Nat.x("Zadajte port"), jPort);
      // The tree is cleared so it holds only Host and an integer Port when saved.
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
      // 26917 is shown when the tree has no Port; it must match the default in createTerminal so
      // the form shows the port actually used. A stored 30000 wins in both places.
      jPort.setInteger(params.getInt("Port", 26917));
   }

   /**
    * Builds the terminal from stored values alone; each call gets its own TerminalHandlerKasa and
    * logging enabled.
    */
   public static TerminalCsobCz createTerminal(TngPrmTree params)
   {
      TerminalCsobCz terminal = new TerminalCsobCz();
      terminal.setHost(params.getString("Host"));
      terminal.setPort(params.getInt("Port", 26917));
      terminal.setHandler(new kasa.panel.terminal.TerminalHandlerKasa());
      terminal.setLogging(true);
      return terminal;
   }

}
