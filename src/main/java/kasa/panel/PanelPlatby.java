/*
 * Lays out four labelled rows and keeps the change updated while the received amount is edited.
 * The caller runs initialize once to fill the payment types, then setUhrada or
 * setUhradaAndPlatbyByVoucher to show an amount, and setPlatbyToVoucher to write one payment into
 * a voucher. Choosing the card type copies the amount due into the received field.
 */
package kasa.panel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import kasa.Voucher;
import kasa.VoucherPlatba;
import kasa.library.Nat;
import kasa.library.TngUtilities;
import kasa.swing.TngSwing;
import kasa.swing.component.TngLabel;
import kasa.swing.component.TngTextFieldBigDecimal;

/**
 * Payment of a voucher: the amount due, the payment type, the amount received and the change. A
 * bank card pays exactly the amount due.
 */
public class PanelPlatby extends JPanel {
  private final TngLabel jUhrada = new TngLabel();
  private final JComboBox<String> jDruh = new JComboBox<>();
  private final TngTextFieldBigDecimal jPrijate = new TngTextFieldBigDecimal();
  private final TngLabel jVydavok = new TngLabel();
  /**
   * Type codes parallel to jDruh's items, so combo index i stands for typy.get(i).
   */
  private final List<Character> typy = new ArrayList<>();
  /**
   * The amount due; updateVydavok, the card case and setPlatbyToVoucher all compare against it.
   */
  private BigDecimal uhrada = BigDecimal.ZERO;

  public PanelPlatby() {
    setLayout(new GridBagLayout());
    setOpaque(false);
    String[] labels = {Nat.x("Na úhradu"), Nat.x("Druh platby"), Nat.x("Prijaté"), Nat.x("Výdavok")};
    java.awt.Component[] fields = {jUhrada, jDruh, jPrijate, jVydavok};
    for(int i = 0; i < labels.length; i++) {
      TngLabel l = new TngLabel();
      l.setText(labels[i]);
      add(l, new GridBagConstraints(0, i, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 10), 0, 0));
      add(fields[i], new GridBagConstraints(1, i, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
    }
    // Allows a minus sign, nine integer digits and two decimals.
    jPrijate.setFieldSize('\u00b1', 11, 2);
    jPrijate.setMinDecimals(2);
    jPrijate.setColumns(12);
    jPrijate.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) { updateVydavok(); }
      public void removeUpdate(DocumentEvent e) { updateVydavok(); }
      public void changedUpdate(DocumentEvent e) { updateVydavok(); }
    });
    // A card always pays exactly the amount due, so selecting it overwrites whatever was typed.
    jDruh.addActionListener(e -> {
      if(isKarta()) {
        jPrijate.setBigDecimal(uhrada);
      }
    });
  }

  /**
   * title: shown above the payments (null: none); hotovost and karta: the payment types offered;
   * readOnly: the payments are shown frozen.
   */
  public void initialize(String title, boolean hotovost, boolean readOnly, boolean karta) {
    if(title != null) {
      setBorder(BorderFactory.createTitledBorder(title));
    }
    // The order of adding fixes the combo order: cash first, then card.
    if(hotovost) {
      typy.add(VoucherPlatba.HOTOVOST);
    }
    if(karta) {
      typy.add(VoucherPlatba.KARTA);
    }
    for(char typ : typy) {
      jDruh.addItem(new VoucherPlatba(typ).getName());
    }
    if(readOnly) {
      freezePlatby();
    }
  }

  public void setUhrada(BigDecimal suma) {
    uhrada = suma;
    jUhrada.setText(TngUtilities.price(suma));
    // Pre-fills the received amount with the due amount, so the change shows 0,00 € until the user
    // edits it.
    jPrijate.setBigDecimal(suma);
  }

  /** Shows a saved voucher's payment. */
  public void setUhradaAndPlatbyByVoucher(Voucher voucher) {
    setUhrada(voucher.suma);
    if(!voucher.platby.isEmpty()) {
      VoucherPlatba p = voucher.platby.get(0);
      // indexOf gives -1 for a type not offered, and index -1 clears the selection.
      jDruh.setSelectedIndex(typy.indexOf(p.typ));
      jPrijate.setBigDecimal(p.prijate);
    }
  }

  /** Writes the payment into the voucher; cash short of the amount due is refused. */
  public boolean setPlatbyToVoucher(Voucher voucher, String popis) {
    // For a card the typed value is ignored. For cash an empty field reads as 0, so with 12,30
    // due, an empty field or a typed 10 is refused.
    BigDecimal prijate = isKarta() ? uhrada : jPrijate.getBigDecimal();
    if(prijate.compareTo(uhrada) < 0) {
      return TngSwing.msgNovalid(Nat.x("Prijatá suma je menšia ako suma na úhradu"), jPrijate);
    }
    VoucherPlatba p = new VoucherPlatba(typy.get(jDruh.getSelectedIndex()));
    p.suma = uhrada;
    p.prijate = prijate;
    p.popis = popis;
    // Earlier payments are dropped, so the voucher ends with exactly one payment.
    voucher.platby.clear();
    voucher.platby.add(p);
    return true;
  }

  public void freezePlatby() {
    jDruh.setEnabled(false);
    jPrijate.setReadOnly(true);
  }

  public void setFocusToPrijate() {
    jPrijate.requestFocusInWindow();
  }

  private boolean isKarta() {
    // False with no selection, so the cash path is taken until a type is chosen.
    return jDruh.getSelectedIndex() >= 0 && typy.get(jDruh.getSelectedIndex()) == VoucherPlatba.KARTA;
  }

  private void updateVydavok() {
    // Change is received minus due, floored at zero: 20,00 received against 12,30 due shows 7,70
    // €, and a short amount shows 0,00 €.
    jVydavok.setText(TngUtilities.price(jPrijate.getBigDecimal().subtract(uhrada).max(BigDecimal.ZERO)));
  }
}
