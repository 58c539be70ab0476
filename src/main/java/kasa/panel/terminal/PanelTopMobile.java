/*
 * Builds a voucher of mobile top-up items and reserves each top-up on the payment terminal as it
 * is added. Codes come from a reader through codeReaded, from the barcode field, or from the
 * price-list picker. Each code is checked in insertMobile, and topMobile then reserves the top-up
 * and adds an item that stores the terminal's authorization code. jDelete_actionPerformed reverts
 * a reservation with that code before removing its item. doSave hands the finished voucher to
 * PanelTopMobileUloz for payment, while doCancel either unrealizes the pending terminal work or
 * ends the session. The voucher field is the state shared by the table model, the total label and
 * every handler.
 */
package kasa.panel.terminal;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.JTable;
import javax.swing.SwingConstants;

import kasa.BarcodeItem;
import kasa.DisplayUtilities;
import kasa.FiskalUtilities;
import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.Pokladnik;
import kasa.TerminalUtilities;
import kasa.Voucher;
import kasa.VoucherCena;
import kasa.VoucherItem;
import kasa.VoucherTovar;
import kasa.WindowDialog;
import kasa.device.Readers;
import kasa.device.ReadersListener;
import kasa.device.TerminalResultMobile;
import kasa.library.Nat;
import kasa.library.TngColumn;
import kasa.library.TngUtilities;
import kasa.panel.table.PanelCennikSelect;
import kasa.swing.Icons;
import kasa.swing.KeyListenerPressed;
import kasa.swing.TngPanel;
import kasa.swing.TngSwing;
import kasa.swing.button.ToolsButtonDefault;
import kasa.swing.component.TngLabel;
import kasa.swing.component.TngScrollPane;
import kasa.swing.component.TngTextField;
import kasa.swing.table.TngTable;
import kasa.swing.table.TngTableModel;
import kasa.swing.table.TngTableRow;
import kasa.swing.table.TngVisualizerCena;

public class PanelTopMobile extends TngPanel implements ReadersListener
{
    private final GridBagLayout gridBagLayout1 = new GridBagLayout();
    private final TngLabel jLabelSuma = new TngLabel();
    private final TngLabel jSuma = new TngLabel();
    private final TngLabel jLabelBarcode = new TngLabel();
    private final TngTextField jBarcode = new TngTextField();
    private final ToolsButtonDefault jAdd = new ToolsButtonDefault();
    private final ToolsButtonDefault jCennik = new ToolsButtonDefault();
    private final ToolsButtonDefault jDelete = new ToolsButtonDefault();
    private final TngTable jTable = new TngTable();
    private final TngScrollPane jScrollPane = new TngScrollPane();

    public PanelTopMobile() throws Exception 
    {
        jbInit();
    }
    
    private void jbInit() throws Exception 
    {
        setLayout(gridBagLayout1);
        setSize(new Dimension(600, 346));
        setTitle(Nat.x("Dobitie mobilov"));
        jLabelSuma.setText(Nat.x("SPOLU"));
        jLabelSuma.changeFontRelative(Font.BOLD, 2.9f);
        jSuma.changeFontRelative(Font.BOLD, 2.9f);
        // Sample text only; setData calls updateSuma, which replaces it before the dialog opens.
        jSuma.setText(Nat.nox("9999,99"));
        jLabelBarcode.setText(Nat.x("Čiarový kód"));

        jScrollPane.getViewport().add(jTable, null);
        this.add(jLabelSuma, new GridBagConstraints(0, 0, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 10), 0, 0));
        this.add(jSuma, new GridBagConstraints(1, 0, 4, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 40, 0));
        this.add(jLabelBarcode, new GridBagConstraints(0, 1, 1, 1, 0, 0,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 3, 10), 0, 0));
        // The barcode field and the scroll pane are the only cells with a nonzero weightx, so all
        // spare width goes to them.
        this.add(jBarcode, new GridBagConstraints(1, 1, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 3, 10), 0, 0));
        this.add(jAdd, new GridBagConstraints(2, 1, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 3, 0), 0, 0));
        this.add(jCennik, new GridBagConstraints(3, 1, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 3, 0), 0, 0));
        this.add(jDelete, new GridBagConstraints(4, 1, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 3, 0), 0, 0));
        this.add(jScrollPane, new GridBagConstraints(0, 2, 5, 1, 1, 1,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

        jBarcode.setColumns(20);
        jBarcode.suppressActionOnLostFocus();
        jBarcode.enterNotTransferFocus();
        // Enter in a text field fires its action listeners, so pressing Enter inserts the typed
        // code.
        jBarcode.addActionListener(e -> jBarcode_actionPerformed());
        // Key presses in the barcode field are passed on to the table, so the table can react
        // while focus stays in the field.
        jBarcode.addKeyListener(new KeyListenerPressed(jTable::listenerKeyPressed));

        jAdd.setIcon(Icons.getIcon("add.png"));
        jAdd.setHitKeyText("Enter");
        jAdd.setHorizontalAlignment(SwingConstants.CENTER);
        jAdd.addActionListener(e -> jAdd_actionPerformed());
        
        jCennik.setIcon(Icons.getIcon("filter.png"));
        jCennik.setHitKey(KeyEvent.VK_F5);
        jCennik.setHorizontalAlignment(SwingConstants.CENTER);
        jCennik.addActionListener(e -> jCennik_actionPerformed());

        jDelete.setIcon(Icons.getIcon("delete.png"));
        jDelete.setHitKey(KeyEvent.VK_F8);
        jDelete.setHorizontalAlignment(SwingConstants.CENTER);
        jDelete.addActionListener(e -> jDelete_actionPerformed());

        jTable.setRowMarkable(false);
        jTable.setSettingName(this);
        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        initTableModel();
    }
    
    /**
     * Each of these indexes picks both the column in c and the slot in TngTableRow.values, so the
     * two must stay in step.
     */
    private static final int IDX_KOD = 0;
    private static final int IDX_NAZOV = 1;
    private static final int IDX_CENA = 2;
    private static final int IDX_POZNAMKA = 3;
    private static final int COLUMNS = 4;

    private void initTableModel() throws Exception 
    {
        TngColumn[] c = new TngColumn[COLUMNS];
        c[IDX_KOD] = new TngColumn(Nat.x("Kód"), "kod").setFixedWidth(110);
        c[IDX_NAZOV] = new TngColumn(Nat.x("Názov"), "nazov");
        c[IDX_CENA] = new TngColumn(Nat.x("Cena"), "cena", new TngVisualizerCena()).setFixedWidth(90);
        c[IDX_POZNAMKA] = new TngColumn(Nat.x("Poznámka"), "poznamka");

        // The model has no data of its own. prepareData reports voucher.count() as the row count,
        // and getRowValues reads the item at the row's internal index. The voucher field is
        // declared further down, but field initializers run before the constructor calls jbInit,
        // so it already exists here.
        TngTableModel tm = new TngTableModel()
        {
            @Override
            protected int prepareData() throws Exception
            {
                return voucher.count();
            }
            
            @Override
            protected void getRowValues(TngTableRow r)
            {
                VoucherItem vi = voucher.get(r.getInternalRow());
        
                r.values[IDX_KOD] = vi.tovar.kod;
                r.values[IDX_NAZOV] = vi.tovar.nazov;
                r.values[IDX_CENA] = vi.suma;
                // The note column shows vyrcislo, which topMobile fills with the
                // authorization-code marker.
                r.values[IDX_POZNAMKA] = vi.vyrcislo;
            }
        };

        tm.setColumns(c);
        jTable.setModel(tm);
    }

    @Override
    public void codeReaded(String code, boolean isBarcode)
    {
        // A barcode from the reader replaces anything typed by hand, because the field is cleared
        // before the insert.
        if (isBarcode)
        {
            jBarcode.setEmpty();
            insertBarcode(code);
        }
        else
        {
            Readers.showMsgUnusedCode(code);
        }
    }
    
    private void jBarcode_actionPerformed()
    {
        insertBarcode(jBarcode.getText());
    }

    private void jAdd_actionPerformed()
    {
        insertBarcode(jBarcode.getText());
    }
    
    private void jCennik_actionPerformed()
    {
        // isPossible refuses to open the panel when this group is empty, so the picker always
        // receives a group to lock to.
        String lockedTovskup = KasaShare.config.tovskupMobil;
        String kod = PanelCennikSelect.runModal(KasaShare.connectionLocal, 
            Nat.x("Výber služby dobitia mobilu"),
            true, false, false, voucher.censkup, voucher.getDateUct(), null, 
            null, null, null, null, lockedTovskup, false);
        // The picker returns null when it is closed without a choice, and then nothing is added.
        if (kod != null)
        {
            insertMobile(kod);
        }
    }
    
    /**
     * Returns false on every path that adds nothing. The finally block empties the barcode field,
     * so a code once inserted is not taken again by doSave, and returns focus to it even after an
     * error message.
     */
    private boolean insertBarcode(String barcode)
    {
        try
        {
            if (barcode.isEmpty())
            {
                return TngSwing.msgNovalid(Nat.x("Zadajte čiarový kód"));
            }
            // A null result means the code matched nothing usable, and nothing is added.
            BarcodeItem b = KasaUtilities.findBarcode(barcode, voucher);
            if (b == null)
            {
                return false;
            }
            return insertMobile(b.getTovar());
        }
        catch (Throwable e)
        {
            TngSwing.exceptionShow(e);
        }
        finally
        {
            jBarcode.setEmpty();
            jBarcode.requestFocusInWindow();
        }
        return false;
    }
    
    /**
     * Runs a chain of checks, and the first one that fails shows a warning. The item must exist,
     * must be marked for mobile top-up, must have an EAN, must have a price in the voucher's price
     * group on its accounting date, and that price must use a tax rate FiskalUtilities accepts.
     * Only when all checks pass does topMobile reach the terminal. The method then returns false
     * even after a successful add.
     */
    private boolean insertMobile(String kod)
    {
        try
        {
            VoucherTovar t = new VoucherTovar();
            if (!t.load(KasaShare.connectionLocal, kod))
            {
                return TngSwing.msgWarning(Nat.x("Položka %1 neexistuje", kod));
            }
            if (!t.isMobile())
            {
                return TngSwing.msgWarning(Nat.x("Položka %1 nie je určená pre dobitie mobilu", kod));
            }
            if (TngUtilities.isEmpty(t.ean))
            {
                return TngSwing.msgWarning(Nat.x("Položka %1 nemá zadaný čiarový kód pre dobitie mobilu", kod));
            }
            VoucherCena cena = t.findCena(KasaShare.connectionLocal, voucher.censkup, voucher.getDateUct(), null, null);
            if (cena == null)
            {
                return TngSwing.msgWarning(Nat.x("Položka %1 nemá cenu v cenovej skupine %2", kod, voucher.censkup));
            }
            if (!FiskalUtilities.verifyTax(cena.sadzbaDph))
            {
                return TngSwing.msgWarning(Nat.x("Položka %1 má nepovolenú sadzbu DPH %2%", kod, cena.sadzbaDph));
            }
            topMobile(t, cena);
        }
        catch (Throwable e)
        {
            TngSwing.exceptionShow(e);
        }
        return false;
    }

    /**
     * Reserves the top-up on the terminal under the item's EAN, and res receives the amount and
     * authorization code. If the reservation fails, nothing is added.
     */
    private void topMobile(VoucherTovar t, VoucherCena cena)
    {
        TerminalResultMobile res = new TerminalResultMobile();
        if (!TerminalUtilities.reserveMobile(t.ean, res))
        {
            return;
        }
        // compareTo ignores scale, so a price-list 10.00 and a terminal 10.0 count as equal. A
        // real difference only warns, and the item still gets the price-list price.
        if (res.amount.compareTo(cena.cenaSdph) != 0)
        {
            TngSwing.msgWarning(Nat.x("Položka %1 má cenu v cenníku %2, ale platobný terminál vrátil cenu %3", 
                t.toString(), 
                TngUtilities.numberToString(cena.cenaSdph),
                TngUtilities.numberToString(res.amount)));
        }
        // Each top-up becomes a separate item with a quantity of one.
        VoucherItem vi = new VoucherItem(t, BigDecimal.ONE, cena.censkup);
        vi.setCenaForMobile(cena.cenaSdph, cena.sadzbaDph);
        // the terminal's authorization code is kept in vyrcislo as {AC:code}
        vi.vyrcislo = "{AC:"
                      + res.authCode
                      + "}";
        voucher.add(vi);
        DisplayUtilities.monitorVoucher(voucher);
        DisplayUtilities.displayItem(vi, false);
        updateSuma();
        // Selects the last row, which is the item just added.
        jTable.refreshAndLastRow();
    }
    
    /**
     * Returns null unless vyrcislo has the marker form. Otherwise the four-character prefix and
     * the closing brace are cut away, so "{AC:123456}" gives "123456". PanelTopMobileUloz uses
     * this too when it collects the codes.
     */
    public static String getAuthCode(VoucherItem vi)
    {
        String h = vi.vyrcislo;
        if (!h.startsWith("{AC:"))
        {
            return null;
        }
        if (!h.endsWith("}"))
        {
            return null;
        }
        h = TngUtilities.strCut(h, 4);
        h = TngUtilities.strCutEnd(h, 1);
        return h;
    }
    
    private void jDelete_actionPerformed()
    {
        // The view row is used directly as the voucher index. This matches getRowValues only while
        // the table rows keep voucher order.
        int r = jTable.getSelectedRow();
        if (r < 0) return;
        VoucherItem vi = voucher.get(r);
        String authCode = getAuthCode(vi);
        if (authCode == null)
        {
            TngSwing.msgError(Nat.x("Položka %1 nemá autorizačný kód", vi.tovar));
            return;
        }
        if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte zrušiť položku %1?", vi.tovar))) return;
        // The item is removed only after the terminal confirms the revert. If the revert fails,
        // the item stays, so the voucher still matches what is reserved.
        if (!TerminalUtilities.revertMobile(vi.tovar.ean, authCode)) return;
        voucher.remove(vi);
        DisplayUtilities.monitorVoucher(voucher);
        updateSuma();
        jTable.refreshDataOnly();
        // Keeps the selection at the same position, which now holds the next item.
        jTable.setRow(r);
    }
    
    private final Voucher voucher = new Voucher();
    
    private void setData()
    {
        // Starts an empty voucher, and runModal calls this before the dialog opens.
        voucher.newVoucher();
        updateSuma();
        jTable.refreshAndFirstRow();
    }
    
    private void updateSuma()
    {
        BigDecimal suma = voucher.calcSuma();
        jSuma.setText(TngUtilities.numberToString(suma));
    }

    @Override
    public boolean doCancel() throws Exception
    {
        // When the terminal has reservations waiting to be realized, they are undone with
        // unrealize, after a confirmation if the voucher has items. Returning false keeps the
        // dialog open with nothing undone.
        if (TerminalUtilities.needRealize())
        {
            if (voucher.count() > 0)
            {
                if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte zrušiť rozpracované položky dobitia mobilu?"))) return false;
            }
            TerminalUtilities.unrealize();
        }
        else
        {
            TerminalUtilities.endSession();
        }
        return true;
    }

    @Override
    public boolean doSave() throws Exception
    {
        // Text left in the barcode field is inserted first, and false keeps the dialog open so the
        // result can be seen. insertBarcode empties the field, so the next save goes on.
        if (!jBarcode.isEmpty())
        {
            insertBarcode(jBarcode.getText());
            return false;
        }
        if (voucher.count() == 0)
        {
            return TngSwing.msgNovalid(Nat.x("Načítajte čiarový kód položky dobitia mobilu"), jBarcode);
        }
        
        voucher.clearBeforeSave();
        // Before the payment dialog opens, the voucher is switched to document type 'K', given the
        // mobile note for a not-yet-realized top-up, and its total is recalculated.
        voucher.changeTypDokladuAndRecalcAll('K');
        voucher.poznamka = Voucher.getPoznamkaForMobile(false);
        voucher.suma = voucher.calcSuma();
        DisplayUtilities.monitorVoucher(voucher);
        // False means the payment dialog did not save. The voucher is sent to the monitor again
        // and this dialog stays open with its items.
        if (!PanelTopMobileUloz.runModalNew(voucher))
        {
            DisplayUtilities.monitorVoucher(voucher);
            return false;
        }
        return true;
    }

    /**
     * The checks run in this order. The access and terminal checks return false with no message
     * here, while the last two warn.
     */
    private static boolean isPossible()
    {
        if (!KasaShare.getAccess(Pokladnik.PRAVO_PREDAJ))
        {
            return false;
        }
        if (!TerminalUtilities.checkTerminal())
        {
            return false;
        }
        if (!TerminalUtilities.canTopMobile())
        {
            return TngSwing.msgWarning(Nat.x("Platobný terminál nepodporuje dobitie mobilov"));
        }
        if (TngUtilities.isEmpty(KasaShare.config.tovskupMobil))
        {
            return TngSwing.msgWarning(Nat.x("Nie je nakonfigurovaná tovarová skupina mobilov"));
        }
        return true;
    }
    
    public static boolean runModal()
    {
        try
        {
            // Nothing is built when a precondition fails.
            if (!isPossible()) return false;
            PanelTopMobile p = new PanelTopMobile();
            p.setData();
            return WindowDialog.runModal(p, 19);
        }
        catch (Throwable e)
        {
            TngSwing.exceptionShow(e);
        }
        finally
        {
            // Puts the customer display back to idle however the dialog ended, including after an
            // exception.
            DisplayUtilities.idle();
        }
        return false;
    }
}
