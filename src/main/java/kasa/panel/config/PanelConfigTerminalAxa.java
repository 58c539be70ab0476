/*
 * Provides the settings form for the TerminalAxa payment terminal, with fields for host,
 * application ID, terminal ID and AXAPAY code. setData must run first: it keeps the TngPrmTree and
 * fills the fields, and doSave later clears and rewrites that same tree, so calling doSave first
 * fails on a null tree. The static createTerminal reads the same four keys to build a ready
 * terminal, so the key strings in setData, doSave and createTerminal must stay identical.
 */
package kasa.panel.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.device.TerminalAxa;
import kasa.library.Nat;
import kasa.library.TngPrmTree;
import kasa.panel.terminal.TerminalHandlerKasa;
import kasa.swing.TngPanel;
import kasa.swing.TngSwing;
import kasa.swing.component.TngLabel;
import kasa.swing.component.TngTextField;

public class PanelConfigTerminalAxa extends TngPanel
{
   private final GridBagLayout gridBagLayout1 = new GridBagLayout();
   private final TngLabel jLabelHost = new TngLabel();
   private final TngLabel jLabelAppId = new TngLabel();
   private final TngLabel jLabelTerminalId = new TngLabel();
   private final TngLabel jLabelAxapayCode = new TngLabel();

   private final TngTextField jHost = new TngTextField();
   private final TngTextField jIdApplication = new TngTextField(16);
   private final TngTextField jTerminalId = new TngTextField(16);
   private final TngTextField jAxapayCode = new TngTextField(6);
   /**
    * Tree handed in by setData; doSave writes into this object and passes it to
    * KasaShare.saveParams.
    */
   private TngPrmTree params;

   /**
    * Errors from building the form are shown through TngSwing.exceptionShow instead of reaching
    * the caller, so a failed jbInit still yields a panel object.
    */
   public PanelConfigTerminalAxa() {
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
      this.setTitle(Nat.x("Konfigurácia platobného terminálu %1", TerminalAxa.NAME));

      jLabelHost.setText(Nat.x("Host"));
      jLabelAppId.setText(Nat.x("ID aplikácie"));
      jLabelTerminalId.setText(Nat.x("ID terminálu"));
      jLabelAxapayCode.setText(Nat.x("Kód služby AXAPAY"));

      // Two-column grid: labels sit in column 0, aligned EAST with a 5-pixel gap on their right,
      // and fields sit in column 1, aligned WEST. Only the host field has weightx 1.0 and
      // HORIZONTAL fill, so it alone stretches; each row has a 1-pixel bottom inset except the
      // last.
      this.add(jLabelHost, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
      this.add(jHost, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));

      this.add(jLabelAppId, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
      this.add(jIdApplication, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));

      this.add(jLabelTerminalId, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
      this.add(jTerminalId, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));

      this.add(jLabelAxapayCode, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
      this.add(jAxapayCode, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

      jHost.setColumns(24);
      jIdApplication.setColumns(18);
      jTerminalId.setColumns(18);
      jAxapayCode.setColumns(7);

      setOptimalSize();
   }

   @Override
   public boolean doSave() throws Exception
   {
      // The service password is checked before anything else; if it fails, false is returned and
      // nothing is validated or saved.
      if (!KasaUtilities.verifyServicePassword())
         return false;
      // Required fields are checked from top to bottom. The first empty one is passed to
      // msgNovalid with its message, that result is returned, and the save is skipped. The AXAPAY
      // code is never checked, so an empty code is saved as it is.
      if (jHost.isEmpty())
         return TngSwing.msgNovalid(Nat.x("Zadajte host"), jHost);
      if (jIdApplication.isEmpty())
         return TngSwing.msgNovalid (Nat.x("Zadajte ID aplikácie"), jIdApplication);
      if (jTerminalId.isEmpty())
         return TngSwing.msgNovalid (Nat.x("Zadajte ID terminálu"), jTerminalId);
      // Clearing first leaves the tree holding only these four keys before it is persisted.
      params.clear();
      params.setString("Host", jHost.getText());
      params.setString("IdApplication", jIdApplication.getText());
      params.setString("IdTerminal", jTerminalId.getText());
      params.setString("AxapayCode", jAxapayCode.getText());
      KasaShare.saveParams(params);
      return true;
   }

   public void setData(TngPrmTree params)
   {
      this.params = params;
      jHost.setText(params.getString("Host"));
      jIdApplication.setText(params.getString("IdApplication"));
      jTerminalId.setText(params.getString("IdTerminal"));
      jAxapayCode.setText(params.getString("AxapayCode"));
   }

   /**
    * Builds a terminal from a saved tree without needing a panel instance; each call attaches a
    * new TerminalHandlerKasa and turns logging on.
    */
   public static TerminalAxa createTerminal(TngPrmTree params)
   {
      TerminalAxa terminal = new TerminalAxa();
      terminal.setHost(params.getString("Host"));
      terminal.setApplicationId(params.getString("IdApplication"));
      terminal.setTerminalId(params.getString("IdTerminal"));
      terminal.setAxapayCode(params.getString("AxapayCode"));

      terminal.setHandler(new TerminalHandlerKasa());
      terminal.setLogging(true);
      return terminal;
   }

}
