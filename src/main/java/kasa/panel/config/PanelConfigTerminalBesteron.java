/*
 * Provides the settings form for the TerminalBesteron payment terminal, with required fields for
 * host, application ID and terminal ID. setData must be called before doSave, because doSave
 * clears and refills the tree that setData stored and then persists it through KasaShare. The
 * static createTerminal turns a saved tree into a configured terminal using the same three keys,
 * so those key strings must match across all three methods.
 */
package kasa.panel.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.device.TerminalBesteron;
import kasa.library.Nat;
import kasa.library.TngPrmTree;
import kasa.panel.terminal.TerminalHandlerKasa;
import kasa.swing.TngPanel;
import kasa.swing.TngSwing;
import kasa.swing.component.TngLabel;
import kasa.swing.component.TngTextField;

public class PanelConfigTerminalBesteron extends TngPanel
{
   private final GridBagLayout gridBagLayout1 = new GridBagLayout();
   private final TngLabel jLabelHost = new TngLabel();
   private final TngLabel jLabelAppId = new TngLabel();
   private final TngLabel jLabelTerminalId = new TngLabel();

   private final TngTextField jHost = new TngTextField();
   private final TngTextField jIdApplication = new TngTextField(16);
   private final TngTextField jTerminalId = new TngTextField(16);
   /**
    * Same object that setData received; doSave mutates and saves it, so it must not be null by
    * then.
    */
   private TngPrmTree params;

   /**
    * A failure in jbInit is displayed by TngSwing.exceptionShow and not rethrown.
    */
   public PanelConfigTerminalBesteron() {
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
      this.setTitle(Nat.x("Konfigurácia platobného terminálu %1", TerminalBesteron.NAME));

      jLabelHost.setText(Nat.x("Host"));
      jLabelAppId.setText(Nat.x("ID aplikácie"));
      jLabelTerminalId.setText(Nat.x("ID terminálu"));

      // Labels go in column 0, aligned EAST, and fields in column 1, aligned WEST. Only the host
      // field gets weightx 1.0 and horizontal fill to absorb extra width, and the last row drops
      // the 1-pixel bottom inset.
      this.add(jLabelHost, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
      this.add(jHost, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));

      this.add(jLabelAppId, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
      this.add(jIdApplication, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));

      this.add(jLabelTerminalId, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
      this.add(jTerminalId, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

      jHost.setColumns(24);
      jIdApplication.setColumns(18);
      jTerminalId.setColumns(18);

      setOptimalSize();
   }

   @Override
   public boolean doSave() throws Exception
   {
      // Without a valid service password, false is returned before any field is looked at.
      if (!KasaUtilities.verifyServicePassword())
         return false;
      // The first empty field in top-down order is reported through msgNovalid, whose result is
      // returned, so later checks and the save do not run.
      if (jHost.isEmpty())
         return TngSwing.msgNovalid(Nat.x("Zadajte host"), jHost);
      if (jIdApplication.isEmpty())
         return TngSwing.msgNovalid (Nat.x("Zadajte ID aplikácie"), jIdApplication);
      if (jTerminalId.isEmpty())
         return TngSwing.msgNovalid (Nat.x("Zadajte ID terminálu"), jTerminalId);
      // Clearing first keeps only the three edited keys in the tree that is saved.
      params.clear();
      params.setString("Host", jHost.getText());
      params.setString("IdApplication", jIdApplication.getText());
      params.setString("IdTerminal", jTerminalId.getText());
      KasaShare.saveParams(params);
      return true;
   }

   public void setData(TngPrmTree params)
   {
      this.params = params;
      jHost.setText(params.getString("Host"));
      jIdApplication.setText(params.getString("IdApplication"));
      jTerminalId.setText(params.getString("IdTerminal"));
   }

   /**
    * Static and independent of the form: it reads the saved keys, attaches a fresh
    * TerminalHandlerKasa and enables logging.
    */
   public static TerminalBesteron createTerminal(TngPrmTree params)
   {
      TerminalBesteron terminal = new TerminalBesteron();
      terminal.setHost(params.getString("Host"));
      terminal.setApplicationId(params.getString("IdApplication"));
      terminal.setTerminalId(params.getString("IdTerminal"));

      terminal.setHandler(new TerminalHandlerKasa());
      terminal.setLogging(true);
      return terminal;
   }

}
