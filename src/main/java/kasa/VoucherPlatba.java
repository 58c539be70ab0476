package kasa;

import java.math.BigDecimal;

import kasa.library.Nat;

/** A payment of a voucher. */
public class VoucherPlatba {
  public static final char HOTOVOST = 'H';
  public static final char KARTA = 'K';
  public static final char TALOS = 'T';

  public final char typ;
  public BigDecimal suma;
  public BigDecimal prijate;
  public String popis;
  public String talosKarta;
  public BigDecimal talosZostatok;
  /** A Talos payment in discount mode. */
  public boolean talosZlava;

  public VoucherPlatba(char typ) {
    this.typ = typ;
  }

  public String getName() {
    switch(typ) {
      case KARTA: return Nat.x("Platobná karta");
      case TALOS: return Nat.x("Talos karta");
      // Any other type, HOTOVOST included, is named as cash.
      default: return Nat.x("Hotovosť");
    }
  }

  /** A payment from a Talos card: its code, description, balance after it and discount mode. */
  public void setTalos(String karta, String info, BigDecimal zostatok, boolean zlava) {
    talosKarta = karta;
    popis = info;
    // Only the Talos fields and popis are set; suma stays as it was.
    talosZostatok = zostatok;
    talosZlava = zlava;
  }

  /** A bank card paid on the payment terminal. */
  public boolean isTerminalBankCard() {
    // Every KARTA payment counts as paid on the terminal.
    return typ == KARTA;
  }
}
