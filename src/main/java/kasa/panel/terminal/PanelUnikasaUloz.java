/*
 * Finishes a UniKasa payment. It shows the total, lets the cashier enter payments in PanelPlatby,
 * and then doSave runs a fixed chain: copy the payments into the voucher, check the bank-card-only
 * rule, save acquittance documents, save the voucher, confirm the terminal reservation, fiscalize
 * and export. The flags saved, acquittanced and realized make each of the middle steps run at most
 * once per dialog, so a repeated doSave skips work already done. runModalNew handles a fresh
 * voucher. runModalDodatocne reopens a stored one, rebuilding UnikasaInfo from its note so that
 * only fiscalization and export run again.
 */
package kasa.panel.terminal;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.PreparedStatement;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import kasa.FiskalUtilities;
import kasa.KasaShare;
import kasa.TerminalUtilities;
import kasa.Voucher;
import kasa.VoucherPlatba;
import kasa.WindowDialog;
import kasa.device.FiskalDocResult;
import kasa.library.Nat;
import kasa.library.TngConnection;
import kasa.library.TngUtilities;
import kasa.panel.PanelPlatby;
import kasa.swing.TngPanel;
import kasa.swing.TngSwing;
import kasa.swing.component.TngLabel;

public class PanelUnikasaUloz extends TngPanel {
  private final GridBagLayout gridBagLayout1 = new GridBagLayout();
  private final GridBagLayout gridBagLayout2 = new GridBagLayout();
  private final JPanel jPanelButtons = new JPanel();
  private final PanelPlatby panelPlatby = new PanelPlatby();
  private final TngLabel jLabelSuma = new TngLabel();

  private UnikasaInfo unikasaInfo;
  private Voucher voucher;
  private boolean saved;
  /**
   * True once this dialog was opened for an already stored voucher. In that mode doSave skips
   * everything before fiskalize.
   */
  private boolean acquittanced;
  private boolean realized;
  /**
   * Records that the database changed during this dialog; runModalDodatocne returns it.
   */
  private boolean modified;
  private boolean dodatocne;

  public PanelUnikasaUloz() throws Exception {
    jbInit();
  }

  private void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    this.setSize(new Dimension(774, 403));
    this.setTitle(Nat.x("Ukončenie UniKasy"));

    jPanelButtons.setOpaque(false);

    jPanelButtons.setLayout(gridBagLayout2);
    this.add(jLabelSuma,
             new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));
    this.add(panelPlatby,
             new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                                    GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
    this.add(jPanelButtons,
             new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
                                    GridBagConstraints.HORIZONTAL, new Insets(16, 0, 0, 0), 0, 0));

    jLabelSuma.setText(Nat.nox("SPOLU 999999,99"));
    jLabelSuma.setHorizontalAlignment(SwingConstants.LEFT);
    jLabelSuma.changeFontRelative(Font.BOLD, 2.9f);

    panelPlatby.initialize(null, true, false, true);
    setOptimalHeight();
  }

  /**
   * Shared by realize and fiskalize: when resolveRealizeError reports the document as fiscalized,
   * fiskalize does nothing.
   */
  private final FiskalDocResult fiskalResult = new FiskalDocResult();

  /**
   * A nonzero cdok marks an already stored voucher. All step flags then start true, its payments
   * are loaded and frozen, and doSave goes straight to fiskalize. With cdok 0, the voucher amount
   * becomes the amount due.
   */
  private void setData(UnikasaInfo unikasaInfo, Voucher voucher) {
    this.unikasaInfo = unikasaInfo;
    this.voucher = voucher;
    saved = voucher.cdok != 0;
    dodatocne = saved;
    acquittanced = saved;
    realized = saved;
    modified = false;
    if (saved) {
      setTitle(Voucher.DODATOCNE_OPERATION_NAME);
      panelPlatby.setUhradaAndPlatbyByVoucher(voucher);
      afterSaved();
      fiskalResult.canExists = true;
    } else {
      panelPlatby.setUhrada(voucher.suma);
    }
    jLabelSuma.setText(Nat.x("SPOLU") + "  " + TngUtilities.price(voucher.suma));
  }

  @Override
  public boolean doCancel() throws Exception {
    if(saved && !dodatocne)
      return TngSwing.msgAsk(Nat.x("Doklad bol uložený, ale nebol vytlačený. Naozaj si želáte pokračovať bez vytlačenia dokladu?"));
    return true;
  }

  @Override
  public boolean doSave() throws Exception {
    if (!dodatocne) {
      if (!panelPlatby.setPlatbyToVoucher(voucher, null))
        return false;

      if(unikasaInfo.payWithBankOnly && !checkPlatbyBankOnly(voucher)) {
        TngSwing.msgNovalid(Nat.x("Celá suma musí byť zaplatená bankovou kartou"), null);
        panelPlatby.setFocusToPrijate();
        return false;
      }
      saveAcquittance();
      save();
      realize();
    }
    fiskalize();
    voucher.exportAfterSave();
    return true;
  }

  /**
   * Once stored, afterSaved freezes the payment panel, so the payments cannot diverge from the
   * saved document.
   */
  private void save() throws Exception {
    if (saved)
      return;
    voucher.setNewHeaderBeforeSave(KasaShare.connectionLocal);
    voucher.vystup = "PRINTER";
    voucher.saveAndCommit(KasaShare.connectionLocal);
    saved = true;
    afterSaved();
  }

  private void afterSaved() {
    panelPlatby.freezePlatby();
  }

  private void saveAcquittance() {
    if (acquittanced)
      return;
    TerminalUtilities.saveDocumentsAvas();
    acquittanced = true;
  }

  /**
   * On success the note is rewritten with realized set. On failure resolveRealizeError decides the
   * outcome, and a true result suppresses fiskalize. realized is set either way, so confirmation
   * is never attempted twice.
   */
  private void realize() {
    if (realized)
      return;
    if (TerminalUtilities.realize())
      updateUnikasaRealized();
    else
      fiskalResult.fiskalized = TerminalUtilities.resolveRealizeError(voucher, "UNIKASA", Nat.x("Neúspešné potvrdenie platby UniKasa"), unikasaInfo.authCode);
    realized = true;
  }

  /**
   * On failure nothing is written and modified stays unchanged.
   */
  private void fiskalize() throws Exception {
    if (fiskalResult.fiskalized)
      return;

    String info = Nat.x("UniKasa\nAutorizačný kód: %1\nVydavateľ: %2", unikasaInfo.authCode, unikasaInfo.vydavatel);
    FiskalUtilities.fiskalizeCashInOut(voucher, info, fiskalResult);
    if (!fiskalResult.fiskalized)
      return; //pokus o fiskalizáciu bol neúspešný

    voucher.vystup = "PRINTER";
    voucher.saveFiscalDataAndCommit(KasaShare.connectionLocal, fiskalResult);
    modified = true;
  }

  /**
   * Recomposes the note with realized true, updates the header row matched by xx, and commits. The
   * statement is closed after the try in both outcomes. A failure is shown, logged and followed by
   * a warning that the payment itself went through.
   */
  private boolean updateUnikasaRealized() {
    unikasaInfo.realized = true;

    voucher.poznamka = unikasaInfo.compose();
    TngConnection connection = KasaShare.connectionLocal;
    PreparedStatement st = null;
    boolean ok = false;
    try {
      st = connection.prepareStatement("UPDATE pckasadokh SET poznamka=? WHERE xx=?");
      st.setString(1, voucher.poznamka);
      st.setString(2, voucher.xx);
      connection.executeUpdate(st);
      connection.commit();
      modified = true;
      ok = true;
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    connection.close(st);
    if (!ok) {
      TngUtilities.errorLog(Nat.nox("Nebola zapísaná informácia o potvrdení platby UniKasa v doklade %1", voucher.xx));
      TngSwing.msgWarning(Nat.x("Platba UniKasa prebehla úspešne, ale do dokladu sa nepodarilo zapísať informáciu o potvrdení"));
    }
    return ok;
  }

  /**
   * True only if every payment is a terminal bank card; an empty list also gives true.
   */
  private boolean checkPlatbyBankOnly(Voucher voucher) {
    final List<VoucherPlatba> platby = voucher.platby;
    for(int i = 0; i < platby.size(); i++) {
      if (!platby.get(i).isTerminalBankCard())
        return false;
    }
    return true;
  }

  /**
   * The result is saved, so a stored but unfiscalized voucher still counts as success.
   */
  public static boolean runModalNew(UnikasaInfo unikasaInfo, Voucher voucher) {
    try {
      if(unikasaInfo.payWithBankOnly) {
        TngSwing.msgInfo(Nat.x("Celá suma musí byť zaplatená bankovou kartou"));
      }
      PanelUnikasaUloz p = new PanelUnikasaUloz();
      p.setData(unikasaInfo, voucher);
      WindowDialog.runModal(p, 19);
      return p.saved;
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
      return false;
    }
  }

  /**
   * A null barcode after decompose means the note lacks UniKasa data; the exception is shown and
   * false returned. Because realized starts true here, only fiskalize can set modified.
   */
  public static boolean runModalDodatocne(Voucher voucher) {
    try {
      final UnikasaInfo unikasaInfo = new UnikasaInfo();
      unikasaInfo.decompose(voucher.poznamka);
      if (unikasaInfo.barcode == null)
        throw new Exception(Nat.x("Poznámka dokladu neobsahuje správne údaje pre UniKasu"));
      PanelUnikasaUloz p = new PanelUnikasaUloz();
      p.setData(unikasaInfo, voucher);
      WindowDialog.runModal(p, 3);
      return p.modified;
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
      return false;
    }
  }
}
