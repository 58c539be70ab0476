package kasa;

import kasa.library.Nat;
import kasa.library.TngUtilities;

/** The customer of a voucher, known by a loyalty card. */
public class Zakaznik {
  public String kartaKod;
  /** Talos mode of the card: 'A' turns payments into discounts, 'B'; 0 for no Talos card. */
  public char kartaTalosRezim;

  /**
   * A card is present when kartaKod is neither null nor empty. Blank spaces count as a card.
   */
  public boolean isKarta() {
    return !TngUtilities.isEmpty(kartaKod);
  }

  @Override
  public String toString() {
    return Nat.x("Zákaznícka karta %1", kartaKod);
  }
}
