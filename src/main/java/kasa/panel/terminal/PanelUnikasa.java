/*
 * Collects one UniKasa payment. A scanned or typed barcode goes to reserve(), which asks
 * TerminalUtilities.reserveUnikasa to reserve it, fills the read-only amount, authorization code
 * and issuer fields from the result, and locks the barcode field. doSave packs these values into a
 * UnikasaInfo, fills the shared Voucher with them and passes both to PanelUnikasaUloz, where
 * payment and saving are completed. doCancel either releases a pending reservation after the user
 * confirms, or ends the terminal session. runModal checks permission and terminal support before
 * opening the dialog, and resets the customer display in its finally block.
 */
package kasa.panel.terminal;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.SwingConstants;

import kasa.DisplayUtilities;
import kasa.KasaShare;
import kasa.Pokladnik;
import kasa.TerminalUtilities;
import kasa.Voucher;
import kasa.WindowDialog;
import kasa.device.Readers;
import kasa.device.ReadersListener;
import kasa.device.TerminalResultUnikasa;
import kasa.library.Nat;
import kasa.library.TngUtilities;
import kasa.swing.Icons;
import kasa.swing.TngPanel;
import kasa.swing.TngSwing;
import kasa.swing.component.TngButton;
import kasa.swing.component.TngLabel;
import kasa.swing.component.TngTextField;
import kasa.swing.component.TngTextFieldBigDecimal;

/**
 * Implements ReadersListener, so scanner input arrives through codeReaded.
 */
public class PanelUnikasa extends TngPanel implements ReadersListener {
  private final GridBagLayout gridBagLayout1 = new GridBagLayout();
  private final TngLabel jLabelBarcode = new TngLabel();
  private final TngTextField jBarcode = new TngTextField();
  private final TngLabel jLabelSuma = new TngLabel();
  private final TngTextFieldBigDecimal jSuma = new TngTextFieldBigDecimal();
  private final TngLabel jLabelAuthCode = new TngLabel();
  private final TngTextField jAuthCode = new TngTextField();
  private final TngLabel jLabelVydavatel = new TngLabel();
  private final TngTextField jVydavatel = new TngTextField();
  private final TngButton btnReserve = new TngButton();

  public PanelUnikasa() throws Exception {
    jbInit();
  }

  private void jbInit() throws Exception {
    this.setSize(new Dimension(714, 154));
    this.setLayout(gridBagLayout1);
    this.setTitle(Nat.x("UniKasa"));

    jLabelBarcode.setText(Nat.x("EAN šeku alebo PBS"));
    jLabelSuma.setText(Nat.x("Suma"));
    jLabelAuthCode.setText(Nat.x("Autorizačný kód"));
    jLabelVydavatel.setText(Nat.x("Vydavateľ"));

    jSuma.setFieldSize('\u00b1', 11, 2);
    jSuma.setMinDecimals(2);

    this.add(jLabelBarcode,
             new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                    GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    this.add(jBarcode,
             new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
    this.add(btnReserve,
             new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                    GridBagConstraints.VERTICAL, new Insets(0, 3, 0, 0), 0, 0));
    this.add(jLabelSuma,
             new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                    GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    this.add(jSuma,
             new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                    GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
    this.add(jLabelAuthCode,
             new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                    GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    this.add(jAuthCode,
             new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                    GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
    this.add(jLabelVydavatel,
             new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                    GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    this.add(jVydavatel,
             new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    btnReserve.setText(Nat.x("Uhradiť"));
    // F3 starts the same reservation as a button click.
    btnReserve.setHitKey(KeyEvent.VK_F3);
    btnReserve.setIcon(Icons.getIcon("filter.png"));
    btnReserve.setHorizontalAlignment(SwingConstants.CENTER);
    btnReserve.addActionListener(e -> reserve());

    jBarcode.setColumns(40);

    jSuma.setColumns(12);
    // The amount, code and issuer fields are filled only from a successful reservation, never by
    // the user.
    jSuma.setReadOnly(true);

    jAuthCode.setColumns(12);
    jAuthCode.setReadOnly(true);

    jVydavatel.setReadOnly(true);

    setOptimalSize();
  }

  /**
   * A single document per dialog: setData starts it, doSave fills it and hands it to
   * PanelUnikasaUloz.
   */
  private final Voucher voucher = new Voucher();

  /**
   * runModal calls this before the dialog is shown, so each dialog starts with a fresh voucher and
   * an empty amount.
   */
  private void setData() {
    voucher.newVoucher();
    jSuma.setEmpty();
  }

  @Override
  public boolean doCancel() throws Exception {
    if (TerminalUtilities.needRealize()) {
      if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte zrušiť rozpracovanú platbu UniKasa?")))
        return false;
      TerminalUtilities.unrealize();
      return true;
    } else {
      TerminalUtilities.endSession();
      return true;
    }
  }

  @Override
  public boolean doSave() throws Exception {
    String barcode = jBarcode.getText();
    if (barcode.isEmpty())
      return TngSwing.msgNovalid(Nat.x("Načítajte čiarový kód šeku alebo PBS"), jBarcode);
    BigDecimal suma = jSuma.getBigDecimal();
    if (suma.signum() == 0)
      return TngSwing.msgNovalid(Nat.x("Spusťte operáciu Uhradiť"), jBarcode);

    final UnikasaInfo unikasaInfo = new UnikasaInfo();

    // Carries the terminal's bank-card-only flag from the last reservation, so the next dialog can
    // reject other payment types.
    unikasaInfo.payWithBankOnly = payWithBankOnly;
    unikasaInfo.barcode = barcode;
    unikasaInfo.authCode = jAuthCode.getText();
    unikasaInfo.vydavatel = jVydavatel.getText().trim();

    voucher.typdokladu = 'E';
    // The note holds the composed UnikasaInfo, which PanelUnikasaUloz.runModalDodatocne later
    // decomposes to rebuild the same data.
    voucher.poznamka = unikasaInfo.compose();
    voucher.suma = suma;

    if (!PanelUnikasaUloz.runModalNew(unikasaInfo, voucher))
      return false;
    return true;
  }

  @Override
  public void codeReaded(String code, boolean isBarcode) {
    if (isBarcode) {
      if (!jBarcode.isEditable()) {
        TngSwing.msgWarning(Nat.x("Spracovať ďalšiu platbu UniKasa je možné až po dokončení práve rozpracovanej platby"));
        return;
      }
      jBarcode.setText(code);
      reserve();
    } else
      Readers.showMsgUnusedCode(code);
  }

  /**
   * Set by reserve from the terminal result and read by doSave.
   */
  private boolean payWithBankOnly = false;

  private void reserve() {
    String barcode = jBarcode.getText();
    if (barcode.isEmpty()) {
      jBarcode.requestFocusInWindow();
      TngSwing.msgNovalid(Nat.x("Načítajte čiarový kód šeku alebo PBS"));
      return;
    }

    // Amount and issuer are cleared before the terminal call, so a failed attempt leaves no amount
    // from an earlier try.
    jSuma.setEmpty();
    jVydavatel.setEmpty();

    final TerminalResultUnikasa res = new TerminalResultUnikasa();
    // On failure the barcode stays editable and focused, so the user can retry with another code.
    if (!TerminalUtilities.reserveUnikasa(barcode, res)) {
      jBarcode.requestFocusInWindow();
      return;
    }

    // Locking the barcode and disabling the button allows one successful reservation per dialog.
    // The same read-only state is what makes codeReaded reject new scans.
    jBarcode.setReadOnly(true);
    btnReserve.setEnabled(false);
    jVydavatel.setText(res.issuer);
    jAuthCode.setText(res.authCode);
    jSuma.setBigDecimal(res.amount);
    payWithBankOnly = res.unikasaBankOnly;
    DisplayUtilities.displayLines(res.issuer, null, Nat.x("Suma"), TngUtilities.price(res.amount));
  }

  /**
   * Runs three checks in order: sale permission, terminal availability, then UniKasa support. Only
   * the last one shows its own warning here, and the method returns whatever msgWarning returns.
   */
  private static boolean isPossible() {
    if (!KasaShare.getAccess(Pokladnik.PRAVO_PREDAJ))
      return false;

    if (!TerminalUtilities.checkTerminal()) {
      return false;
    }

    if (!TerminalUtilities.canUnikasa()) {
      return TngSwing.msgWarning(Nat.x("Platobný terminál nepodporuje platbu UniKasa"));
    }
    return true;
  }

  /**
   * Returns the dialog's result. Any exception is shown and yields false.
   */
  public static boolean runModal() {
    try {
      if (!isPossible())
        return false;

      PanelUnikasa p = new PanelUnikasa();
      p.setData();
      return WindowDialog.runModal(p, 19);
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
      return false;
    } finally {
      DisplayUtilities.idle();
    }
  }
}
