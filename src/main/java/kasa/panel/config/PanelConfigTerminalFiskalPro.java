/*
 * Provides the settings form for the TerminalFiskalPro payment terminal, where only the host is
 * editable. setData keeps the TngPrmTree and shows its host, and doSave clears that tree, writes
 * Host and saves it. The static createTerminal builds the terminal from the tree. Since the form
 * never writes Port, the port comes from the tree if a Port entry exists, otherwise 6090.
 */
package kasa.panel.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.device.TerminalFiskalPro;
import kasa.library.Nat;
import kasa.library.TngPrmTree;
import kasa.panel.terminal.TerminalHandlerKasa;
import kasa.swing.TngPanel;
import kasa.swing.TngSwing;
import kasa.swing.component.TngLabel;
import kasa.swing.component.TngTextField;

public class PanelConfigTerminalFiskalPro extends TngPanel
{
   private final GridBagLayout gridBagLayout1 = new GridBagLayout();
   private final TngLabel jLabelHost = new TngLabel();

   private final TngTextField jHost = new TngTextField();
   /**
    * Set by setData; doSave clears and refills it, so setData has to run first.
    */
   private TngPrmTree params;

   /**
    * Exceptions from jbInit are shown to the user instead of escaping the constructor.
    */
   public PanelConfigTerminalFiskalPro() {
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
      this.setTitle(Nat.x("Konfigurácia platobného terminálu %1", TerminalFiskalPro.NAME));

      jLabelHost.setText(Nat.x("Host"));

      this.add(jLabelHost, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
      this.add(jHost, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));

      jHost.setColumns(24);
      setOptimalSize();
   }

   @Override
   public boolean doSave() throws Exception
   {
      // An unverified service password returns false with nothing saved.
      if (!KasaUtilities.verifyServicePassword())
         return false;
      // An empty host is reported through msgNovalid, whose result is returned instead of saving.
      if (jHost.isEmpty())
         return TngSwing.msgNovalid(Nat.x("Zadajte host"), jHost);
      // After the clear only Host is stored, so no Port is written from here.
      params.clear();
      params.setString("Host", jHost.getText());
      KasaShare.saveParams(params);
      return true;
   }

   public void setData(TngPrmTree params)
   {
      this.params = params;
      jHost.setText(params.getString("Host"));
   }

   public static TerminalFiskalPro createTerminal(TngPrmTree params)
   {
      TerminalFiskalPro terminal = new TerminalFiskalPro();
      terminal.setHost(params.getString("Host"));
      // This form has no port field, so this reads a stored Port or falls back to 6090.
      terminal.setPort(params.getInt("Port", 6090));
      terminal.setHandler(new kasa.panel.terminal.TerminalHandlerKasa());
      terminal.setLogging(true);
      return terminal;
   }

}
