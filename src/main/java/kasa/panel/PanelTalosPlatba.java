/*
 * Provides the dialog panel where the cashier enters an amount to charge to a customer's Talos
 * card, or to refund to it. runModal first checks that the customer has a card in mode 'A' or 'B'.
 * setData then reads the card balance through Talos.getZostatok, picks a default amount and limit,
 * and sets the title and limit text before WindowDialog.runModal shows the panel. The overridden
 * doSave validates the entered amount against its sign, the card balance and the limit, then
 * writes the card data and amount into the VoucherPlatba. The fields set by setData are read by
 * doSave, so setData must run first.
 */
package kasa.panel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;

import javax.swing.JPanel;

import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.VoucherPlatba;
import kasa.WindowDialog;
import kasa.Zakaznik;
import kasa.library.Nat;
import kasa.library.TngUtilities;
import kasa.plugin.Talos;
import kasa.swing.TngPanel;
import kasa.swing.TngSwing;
import kasa.swing.component.TngLabel;
import kasa.swing.component.TngTextField;
import kasa.swing.component.TngTextFieldBigDecimal;

public class PanelTalosPlatba extends TngPanel {

  private final GridBagLayout gridBagLayout1 = new GridBagLayout();
  private final GridBagLayout gridBagLayoutTalos = new GridBagLayout();
  
  private final JPanel jPanelTalos = new JPanel();
  private final TngLabel jLabelLimit = new TngLabel();
  private final TngLabel jLabelZostatok = new TngLabel();
  private final TngLabel jLabelSuma = new TngLabel();
  private final TngTextField jCardInfo = new TngTextField();
  private final TngTextFieldBigDecimal jZostatok = new TngTextFieldBigDecimal();
  private final TngTextFieldBigDecimal jSuma = new TngTextFieldBigDecimal();
  
  // data
  private boolean negative;
  /**
   * True when the card mode is 'A'; this lowers the default limit in setData and is passed on to
   * platba.setTalos.
   */
  private boolean talosZlava;
  private Zakaznik zakaznik; // karta
  private VoucherPlatba platba;
  /**
   * Largest absolute amount allowed, compared in doSave. For a mode 'A' card, setData may store it
   * lower than the limit the caller passed in.
   */
  private BigDecimal sumaLimit;
  /**
   * Card balance from the last lookup; null is treated as an unknown balance.
   */
  private BigDecimal talosZostatok;
  
  public PanelTalosPlatba() throws Exception {
    jbInit();
  }
  
  private void jbInit() throws Exception {
    setLayout(gridBagLayout1);
    jPanelTalos.setLayout(gridBagLayoutTalos);
    jPanelTalos.setOpaque(false);
    jLabelLimit.setText("?");
    jLabelZostatok.setText(Nat.x("Zostatok na karte"));
    jLabelSuma.setText(Nat.x("Suma"));
    
    jPanelTalos.add(jCardInfo, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
    jPanelTalos.add(jLabelZostatok, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));
    jPanelTalos.add(jZostatok, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    add(jPanelTalos, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    
    add(jLabelLimit, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 0, 10, 0), 0, 0));
    add(jLabelSuma, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    add(jSuma, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    
    // The card info and balance fields are read-only, so jSuma is the only field the user edits.
    jCardInfo.setColumns(50);
    jCardInfo.setReadOnly(true);
    jZostatok.setMinDecimals(2);
    jZostatok.setColumns(12);
    jZostatok.setReadOnly(true);
    jSuma.setFieldSize('\u00b1', 11, 2);
    jSuma.setMinDecimals(2);
    jSuma.setColumns(12);
    
    jLabelLimit.changeFontRelative(Font.BOLD, 1.1f);

  }
  
  /**
   * Runs its checks in this order: the amount is non-zero, its sign matches the document, it is
   * within the balance, and it is within the limit. The first failed check is reported through
   * TngSwing.msgNovalid on jSuma, and that call's result is returned.
   */
  @Override
  public boolean doSave() throws Exception {
    BigDecimal suma = jSuma.getBigDecimal();
    if(suma.signum() == 0) {
      return TngSwing.msgNovalid(Nat.x("Zadajte sumu"), jSuma);
    }
    if(!negative && suma.signum() < 0) {
      return TngSwing.msgNovalid(Nat.x("Suma musí byť kladná"), jSuma);
    }
    if(negative && suma.signum() > 0) {
      return TngSwing.msgNovalid(Nat.x("Suma musí byť záporná"), jSuma);
    }
    // If the lookup in setData gave no balance, the lookup is tried again on each save attempt and
    // the field is refreshed.
    if(talosZostatok == null) {
      talosZostatok = Talos.getZostatok(zakaznik.kartaKod);
      jZostatok.setBigDecimal(talosZostatok);
    }
    // Only charges are checked against the balance. For example, with a balance of 20.00 an amount
    // of 25.00 is rejected, while a refund of -5.00 passes even when the balance is unknown.
    if(suma.signum() > 0) { // kontrola na zostatok iba v kladných
      if(talosZostatok == null) {
        return TngSwing.msgNovalid(Nat.x("Nepodarilo sa zistiť zostatok na karte"), jSuma);
      } else {
        if(talosZostatok.compareTo(suma) < 0) {
          return TngSwing.msgNovalid(Nat.x("Suma je väčšia ako aktuálny zostatok na karte"), jSuma);
        }
      }
    }
    // Absolute values let one check cover both directions. With a limit of 30.00, an amount of
    // -40.00 gives 40 > 30 and is rejected, while exactly 30.00 passes.
    if(sumaLimit.abs().compareTo(suma.abs()) < 0) {
      String msg;
      if(negative) {
        msg = Nat.x("Suma vrátenia presiahla zostávajúcu sumu vrátenia %1 pre tento druhu platby", TngUtilities.numberToString(sumaLimit));
      } else {
        msg = Nat.x("Suma platby presiahla zostávajúcu sumu %1 pre tento druhu platby", TngUtilities.numberToString(sumaLimit));
      }
      return TngSwing.msgNovalid(msg, jSuma);
    }
    // The stored remaining balance is the balance minus the amount, e.g. 50.00 - 12.30 = 37.70; a
    // refund of -5.00 gives 55.00. A refund may pass with an unknown balance, which stays unknown.
    platba.setTalos(zakaznik.kartaKod, jCardInfo.getText(), talosZostatok == null ? null : talosZostatok.subtract(suma), talosZlava);
    platba.suma = suma;
    return true;
  }
  
  private void setData(Zakaznik zakaznik, VoucherPlatba platba, BigDecimal sumaDoklad, BigDecimal sumaLimit, boolean insertMode) {
    // The sign of the document total decides refund mode, and refund mode fixes the sign that
    // doSave requires.
    negative = sumaDoklad.signum() < 0;
    talosZlava = zakaznik.kartaTalosRezim == 'A';
    this.zakaznik = zakaznik; // karta
    this.platba = platba;
    // The balance is fetched again each time the panel is filled, so the displayed value and the
    // checks in doSave start from a fresh lookup.
    talosZostatok = Talos.getZostatok(zakaznik.kartaKod);
    jZostatok.setBigDecimal(talosZostatok);
    jCardInfo.setText(zakaznik.toString());
    // Editing an existing payment keeps its stored amount; only insert mode recomputes the
    // default.
    BigDecimal suma = platba.suma; // default
    if(insertMode) {
      if(!negative) { // pri vkladaní kladnej platby
        BigDecimal minDoplatok = KasaShare.config.minDoplatokTalosZlava;
        // The limit is lowered only when the mode is 'A', a minimum is configured and the document
        // total equals the limit. For example, a total of 40.00 with a minimum of 1.00 gives a
        // limit and default of 39.00, and a total of 0.50 gives -0.50, which is clamped to zero.
        if(talosZlava && minDoplatok != null && sumaDoklad.compareTo(sumaLimit) == 0) {
          // Talos triedy A, v doklade ziadna ina platba ani zlava
          sumaLimit = sumaDoklad.subtract(minDoplatok);
          if(sumaLimit.signum() < 0) {
           sumaLimit = KasaUtilities.SUMA_ZERO;  
          }
          suma = sumaLimit;
        }
        // The default never exceeds a known balance. For example, a default of 39.00 with a
        // balance of 25.00 becomes 25.00.
        if(talosZostatok != null && suma.compareTo(talosZostatok) > 0) {
          suma = talosZostatok; // default
        }
      }
    }
    // The possibly reduced limit is stored here, so the label below and doSave use the same value.
    this.sumaLimit = sumaLimit;
    jSuma.setBigDecimal(suma);
    if(negative) {
      setTitle(Nat.x("Vrátenie platby") + " " + platba.getName());
    } else {
      setTitle(platba.getName());
    }
    if(negative) {
      jLabelLimit.setText(Nat.x("Zostávajúca suma pre vrátenie platby tohto druhu je %1", TngUtilities.numberToString(sumaLimit)));
    } else {
      jLabelLimit.setText(Nat.x("Zostávajúca suma pre platbu tohto druhu je %1", TngUtilities.numberToString(sumaLimit)));
    }
    setOptimalSize();
  }
  
  /**
   * Rejected cards get a warning and its result is returned. Any Throwable, including one from
   * building the panel, is shown and leads to false.
   */
  public static boolean runModal(Zakaznik zakaznik, VoucherPlatba platba, BigDecimal sumaDoklad, BigDecimal sumaLimit, boolean insertMode) {
    try {
      PanelTalosPlatba p = new PanelTalosPlatba();
      if(zakaznik == null || !zakaznik.isKarta()) {
        return TngSwing.msgWarning(Nat.x("Nie je načítaná zákaznícka karta"));
      } else if(zakaznik.kartaTalosRezim == 0) {
        return TngSwing.msgWarning(Nat.x("Zákaznícka karta %1 nie je karta Talos", zakaznik.kartaKod));
      } else if(zakaznik.kartaTalosRezim != 'A' && zakaznik.kartaTalosRezim != 'B') {
        return TngSwing.msgWarning(Nat.x("Zákaznícka karta %1 má nepodporovaný typ Talos %2", zakaznik.kartaKod, zakaznik.kartaTalosRezim));
      } else {
        p.setData(zakaznik, platba, sumaDoklad, sumaLimit, insertMode);
        return WindowDialog.runModal(p, 19);
      }
    } catch(Throwable e) {
      TngSwing.exceptionShow(e);
    }
    return false;

  }
  
}
