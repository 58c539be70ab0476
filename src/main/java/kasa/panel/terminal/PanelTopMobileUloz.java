/*
 * Takes payment for a mobile top-up voucher, then stores it, confirms the top-ups on the terminal
 * and fiscalizes it. It opens either for a new voucher or, when voucher.cdok is nonzero, for one
 * already stored. For a new voucher, doSave moves the payments into the voucher, then runs
 * saveAcquittance, save and realize in that order, and fiskalize and export come last. The flags
 * saved, acquittanced and realized, together with fiskalResult.fiskalized, let each step run at
 * most once, so a repeated doSave skips the steps already done. runModalNew reports whether the
 * voucher was saved, and runModalDodatocne reports whether anything was written.
 */
package kasa.panel.terminal;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.PreparedStatement;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import kasa.FiskalUtilities;
import kasa.KasaShare;
import kasa.TerminalUtilities;
import kasa.Voucher;
import kasa.VoucherItem;
import kasa.WindowDialog;
import kasa.device.FiskalDocResult;
import kasa.library.Nat;
import kasa.library.TngConnection;
import kasa.library.TngUtilities;
import kasa.panel.PanelPlatby;
import kasa.swing.TngPanel;
import kasa.swing.TngSwing;
import kasa.swing.component.TngLabel;

public class PanelTopMobileUloz extends TngPanel
{
    private final GridBagLayout gridBagLayout1 = new GridBagLayout();
    private final GridBagLayout gridBagLayout2 = new GridBagLayout();
    private final JPanel jPanelButtons = new JPanel();
    private final PanelPlatby panelPlatby = new PanelPlatby();
    private final TngLabel jLabelSuma = new TngLabel();

    public PanelTopMobileUloz() throws Exception 
    {
        jbInit();
    }
    
    private void jbInit() throws Exception 
    {
        setLayout(gridBagLayout1);
        setSize(new Dimension(774, 403));
        setTitle(Nat.x("Ukončenie dobitia mobilov"));
        jPanelButtons.setOpaque(false);
        jPanelButtons.setLayout(gridBagLayout2);
        add(jLabelSuma, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));
        add(panelPlatby, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
        add(jPanelButtons, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(16, 0, 0, 0), 0, 0));
        jLabelSuma.setText(Nat.nox("SPOLU 999999,99"));
        jLabelSuma.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelSuma.changeFontRelative(Font.BOLD, 2.9f);
        panelPlatby.initialize(null, true, false, true);
        setOptimalHeight();
    }
    
    private final FiskalDocResult fiskalResult = new FiskalDocResult();

    private void setData(Voucher voucher)
    {
        this.voucher = voucher;
        // A nonzero cdok means the voucher is already stored. Every step flag then starts true, so
        // doSave only fiscalizes and exports.
        this.saved = (voucher.cdok != 0);
        this.dodatocne = saved;
        this.acquittanced = saved;
        this.realized = saved;
        this.modified = false;

        if (saved)
        {
            setTitle(Voucher.DODATOCNE_OPERATION_NAME);
            // A stored voucher brings its own payments, which afterSaved then freezes.
            panelPlatby.setUhradaAndPlatbyByVoucher(voucher);
            afterSaved();
            fiskalResult.canExists = true;
        }
        else
        {
            panelPlatby.setUhrada(voucher.suma);
        }
        jLabelSuma.setText(Nat.x("SPOLU") + "  " + TngUtilities.price(voucher.suma));
    }

    @Override
    public boolean doCancel() throws Exception
    {
        // saved without dodatocne means the voucher was stored during this dialog but not fiscally
        // printed, so leaving needs a confirmation.
        if (saved && !dodatocne)
        {
            return TngSwing.msgAsk(Nat.x("Doklad bol uložený, ale nebol vytlačený. Naozaj si želáte pokračovať bez vytlačenia dokladu?"));
        }
        return true;
    }

    @Override
    public boolean doSave() throws Exception
    {
        if (!dodatocne)
        {
            if (!panelPlatby.setPlatbyToVoucher(voucher, null))
            {
                return false;
            }
            // save has to come before realize, because updateMobileRealized updates the stored
            // header row found by voucher.xx.
            saveAcquittance();
            save();
            realize();
        }
        fiskalize();
        voucher.exportAfterSave();
        return true;
    }

    private boolean saved;
    
    private void save() throws Exception
    {
        // saved becomes true only after saveAndCommit returns, so a failed save is tried again on
        // the next doSave.
        if (saved) return;
        voucher.setNewHeaderBeforeSave(KasaShare.connectionLocal);
        voucher.vystup = "PRINTER";
        voucher.saveAndCommit(KasaShare.connectionLocal);
        saved = true;
        afterSaved();
    }
    
    private void afterSaved()
    {
        panelPlatby.freezePlatby();
    }

    private boolean acquittanced;

    private void saveAcquittance()
    {
        if (acquittanced) return;
        TerminalUtilities.saveDocumentsAvas();
        acquittanced = true;
    }

    private boolean realized;

    /**
     * A successful realize writes the realized note into the stored header. On failure,
     * resolveRealizeError gets the joined authorization codes, and its result goes into
     * fiskalResult.fiskalized, so a true result makes fiskalize skip. realized is set either way,
     * so the terminal is asked only once.
     */
    private void realize()
    {
        if (realized)
        {
            return;
        }
        if (TerminalUtilities.realize())
        {
            updateMobileRealized();
        }
        else
        {
            fiskalResult.fiskalized = TerminalUtilities.resolveRealizeError(voucher,
                "MOBILE",
                Nat.x("Neúspešné potvrdenie dobitia mobilov"), getAuthCodes());
        }
        realized = true;
    }
    
    private void fiskalize() throws Exception
    {
        if (fiskalResult.fiskalized)
        {
            return;
        }
        // For example, three items give the text "Dobitie mobilov, počet: 3".
        String info = Nat.x("Dobitie mobilov, počet: %1", voucher.count());
        FiskalUtilities.fiskalizeCashInOut(voucher, info, fiskalResult);
        // Without fiscalization nothing is stored and modified stays false, but doSave still
        // exports and returns true.
        if (!fiskalResult.fiskalized)
        {
            return;
        }
        voucher.vystup = "PRINTER";
        voucher.saveFiscalDataAndCommit(KasaShare.connectionLocal, fiskalResult);
        modified = true;
    }
    
    private boolean updateMobileRealized()
    {
        // The note is set in memory first, so the voucher carries it even if the database update
        // fails.
        voucher.poznamka = Voucher.getPoznamkaForMobile(true);
        TngConnection connection = KasaShare.connectionLocal;
        PreparedStatement st = null;
        boolean ok = false;
        try
        {
            st = connection.prepareStatement("UPDATE pckasadokh SET poznamka=? WHERE xx=?");
            st.setString(1, voucher.poznamka);
            st.setString(2, voucher.xx);
            connection.executeUpdate(st);
            connection.commit();
            modified = true;
            ok = true;
        }
        catch (Throwable e)
        {
            TngSwing.exceptionShow(e);
        }
        // Runs after both success and failure, so the statement is always closed.
        connection.close(st);
        if (!ok)
        {
            TngUtilities.errorLog(Nat.nox("Nebola zapísaná informácia o potvrdení dobitia mobilov v doklade %1", voucher.xx));
            TngSwing.msgWarning(Nat.x("Dobitie mobilov prebehlo úspešne, ale do dokladu sa nepodarilo zapísať informáciu o potvrdení"));
        }
        return ok;
    }
    
    /**
     * Joins the authorization codes of all items with commas and skips items without the marker.
     * For example, "{AC:11}", "x" and "{AC:22}" give "11,22", and a voucher with no codes gives an
     * empty string.
     */
    private String getAuthCodes()
    {
        StringBuilder h = new StringBuilder();
        for (int i = 0; i < voucher.count(); i++)
        {
            VoucherItem vi = voucher.get(i);
            String authCode = PanelTopMobile.getAuthCode(vi);
            if (authCode != null)
            {
                if (h.length() > 0)
                {
                    h.append(',');
                }
                h.append(authCode);
            }
        }
        return h.toString();
    }

    private Voucher voucher;
    private boolean modified;
    private boolean dodatocne;
    
    public static boolean runModalNew(Voucher voucher)
    {
        try
        {
            PanelTopMobileUloz p = new PanelTopMobileUloz();
            p.setData(voucher);
            WindowDialog.runModal(p, 19);
            // Reports saved even when the dialog was then closed without printing, so
            // PanelTopMobile closes once the voucher is stored.
            return p.saved;
        }
        catch (Throwable e)
        {
            TngSwing.exceptionShow(e);
        }
        return false;
    }

    public static boolean runModalDodatocne(Voucher voucher)
    {
        try
        {
            PanelTopMobileUloz p = new PanelTopMobileUloz();
            p.setData(voucher);
            WindowDialog.runModal(p, 3);
            // modified is true only after the realized note or the fiscal data has been committed.
            return p.modified;
        }
        catch (Throwable e)
        {
            TngSwing.exceptionShow(e);
        }
        return false;
    }
}
