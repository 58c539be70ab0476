package kasa;

import java.math.BigDecimal;

import kasa.library.Nat;

/** A payment of a voucher. */
public class VoucherPlatba {
  public static final char HOTOVOST = 'H';
  public static final char KARTA = 'K';

  public final char typ;
  public BigDecimal suma;
  public BigDecimal prijate;
  public String popis;

  public VoucherPlatba(char typ) {
    this.typ = typ;
  }

  public String getName() {
    return typ == KARTA ? Nat.x("Platobná karta") : Nat.x("Hotovosť");
  }

  /** A bank card paid on the payment terminal. */
  public boolean isTerminalBankCard() {
    return typ == KARTA;
  }
}
