/*
 * Stand-in for the Talos loyalty system: no Talos server is reached here; the balances of the
 * cards come from stubs.properties (talos.<card>=balance).
 */
package kasa.plugin;

import java.math.BigDecimal;

import kasa.device.Stubs;

public class Talos {

  /** The card's balance; null when it cannot be found out. */
  public static BigDecimal getZostatok(String karta) {
    String h = Stubs.get("talos." + karta);
    return h == null ? null : new BigDecimal(h);
  }
}
