/*
 * Records Talos card movements for a voucher by running named ApiSql scripts, and turns Talos
 * discount payments into per-VAT-rate extra discounts. changeAndsave stores the voucher and
 * dispatches: a credit voucher posts one "D" movement for its total. Otherwise, each Talos card
 * payment posts a "B" movement and keeps the generated transaction id as its auth code, and then
 * the discount payments are converted. rollbackData uses the stored voucher and the transaction
 * flag to undo the voucher-side changes, so it must follow changeAndsave on the same instance.
 * stornoPlatbyAndZlavy runs the storno script for a whole document.
 */
package kasa.plugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import kasa.KasaUtilities;
import kasa.Voucher;
import kasa.VoucherExtraZlava;
import kasa.VoucherPlatba;
import kasa.device.FiskalVat;
import kasa.library.Nat;
import kasa.library.TngConnection;
import kasa.library.api.Api;
import kasa.library.api.ApiSql;

public class TalosVoucher {

  private Voucher voucher;
  
  /**
   * Set once any script call returns without throwing; rollbackData does nothing while it is
   * false.
   */
  private boolean anyTransactionCreated;

  public static boolean hasTalos(Voucher voucher) {
    return voucher.isTalosKredit() || hasTalosPlatba(voucher);
  }
  
  public void changeAndsave(Voucher voucher, Api api) throws Exception {
    this.voucher = voucher;
    // Reset on every call, so the flag reflects only the current save.
    anyTransactionCreated = false;
    if(voucher.isTalosKredit()) {
      saveKredit(api);
    } else if(hasTalosPlatba(voucher)) {
      transactPlatby(api);
      convertPlatbyToZlavy();
    }
  }
  
  public void rollbackData() {
    if(!anyTransactionCreated) {
      return;
    }
    boolean calcSuma = false;
    // Walks backwards so that removing an entry does not shift entries not yet visited.
    for(int i = voucher.extraZlavy.size() - 1; i >= 0; i--) {
      VoucherExtraZlava z = voucher.extraZlavy.get(i);
      if(z.isTalosZlava()) {
        voucher.extraZlavy.remove(i);
        calcSuma = true;
      }
    }
    // The total is recalculated only when a Talos discount was actually removed.
    if(calcSuma) {
      voucher.suma = voucher.calcSuma();
    }
    unresetPlatbyZlava();
    for(int i = 0; i < voucher.platby.size(); i++) {
      VoucherPlatba p = voucher.platby.get(i);
      if(p.platbaDef.isTalosKarta()) {
        p.setDescription(null);
      }
    }
  }

  private void saveKredit(Api api) throws Exception {
    // A non-negative total goes into bodyplus and a negative one into bodyminus as its magnitude.
    // For example, 12.00 sends plus 12.00 with minus null, and -3.00 sends minus 3.00.
    BigDecimal bodyplus = voucher.suma.signum() >= 0 ? voucher.suma : null;
    BigDecimal bodyminus = voucher.suma.signum() < 0 ? voucher.suma.negate() : null;
    HashMap<String, String> parameters = new HashMap<>();
    parameters.put("name", "talos_transaction");
    parameters.put("folder", "pckasa");
    parameters.put("transxx", TngConnection.getNewXx());
    parameters.put("card", voucher.getZakaznik().kartaKod);
    parameters.put("date", ApiSql.getDateOnlyForScript(voucher.getDateUct()));
    parameters.put("dokxx", voucher.xx);
    parameters.put("store", voucher.sklad);
    parameters.put("cashier", voucher.pokladnik.login);
    parameters.put("type", Talos.Pohyb.D.name());
    parameters.put("bodyplus", ApiSql.getNumForScript(bodyplus));
    parameters.put("bodyminus", ApiSql.getNumForScript(bodyminus));
    ApiSql.execSql(api, parameters);
    anyTransactionCreated = true;
    // ziadne auth kody sa nevraciaju
  }

  private void transactPlatby(Api api) throws Exception {
    HashMap<String, String> parameters = new HashMap<>();
    for(int i = 0; i < voucher.platby.size(); i++) {
      VoucherPlatba p = voucher.platby.get(i);
      if(p.platbaDef.isTalosKarta()) {
        // The mapping is the reverse of saveKredit: a payment of 12.00 sends bodyminus 12.00, and
        // a refund of -4.00 sends bodyplus 4.00.
        BigDecimal bodyplus = p.suma.signum() < 0 ? p.suma.negate() : null;
        BigDecimal bodyminus = p.suma.signum() >= 0 ? p.suma : null;
        // The id is generated before the call so the same value is sent as transxx and stored as
        // the payment's auth code.
        String transxx = TngConnection.getNewXx();
        // One map is reused for every payment and cleared each time, so no values carry over from
        // the previous payment.
        parameters.clear();
        parameters.put("name", "talos_transaction");
        parameters.put("folder", "pckasa");
        parameters.put("transxx", transxx);
        parameters.put("card", p.getTalosCard());
        parameters.put("date", ApiSql.getDateOnlyForScript(voucher.getDateUct()));
        parameters.put("dokxx", voucher.xx);
        parameters.put("store", voucher.sklad);
        parameters.put("cashier", voucher.pokladnik.login);
        parameters.put("type", Talos.Pohyb.B.name());
        parameters.put("bodyplus", ApiSql.getNumForScript(bodyplus));
        parameters.put("bodyminus", ApiSql.getNumForScript(bodyminus));
        ApiSql.execSql(api, parameters);
        anyTransactionCreated = true;
        // The auth code is set only after execSql returns; if the call throws, the exception
        // propagates and this payment keeps no code.
        p.setTalosAuthCode(transxx);
      }
    }
  }

  public static boolean hasTalosPlatbaOrZlava(Voucher voucher) {
    return hasTalosPlatba(voucher) || hasTalosExtraZlava(voucher);
  }

  public static void stornoPlatbyAndZlavy(Api api, Voucher voucher) throws Exception {
    // The storno script runs only when the voucher holds a Talos payment or a Talos extra
    // discount.
    if(!hasTalosPlatbaOrZlava(voucher)) {
      return; // v doklade nie je ziadne talos
    }
    HashMap<String, String> parameters = new HashMap<>();
    parameters.put("name", "talos_storno");
    parameters.put("folder", "pckasa");
    parameters.put("dokxx", voucher.xx);
    parameters.put("cashier", voucher.pokladnik.login);
    ApiSql.execSql(api, parameters);
  }

  private void convertPlatbyToZlavy() throws Exception {
    // Adds up the amounts of payments flagged as Talos discount; a zero total means there is
    // nothing to convert.
    BigDecimal talosZlava = calcTalosPlatbaZlava(voucher);
    if(talosZlava.signum() == 0) {
      return; // ziadna talos zlava
    }
    // Discount conversion is refused for Czech fiscal rules and for document types other than 'A'.
    // These exceptions come after the card movements were already posted.
    if(KasaUtilities.isCzech()) {
      throw new Exception(Nat.x("Talos zľavu nie je možné použiť pre fiškálne podmienky ČR"));
    }
    if(voucher.typdokladu != 'A') {
      throw new Exception(Nat.x("Talos zľavu nie je možné použiť v doklade typu %1", Voucher.getDokladTypeName(voucher.typdokladu)));
    }
    addExtraZlavy(talosZlava);
    voucher.suma = voucher.calcSuma();
    resetPlatbyZlava(); // musi byť na konci
  }

  private void resetPlatbyZlava() {
    for(int i = 0; i < voucher.platby.size(); i++) {
      VoucherPlatba p = voucher.platby.get(i);
      p.resetTalosPlatbaZlava();
    }
  }

  private void unresetPlatbyZlava() {
    for(int i = 0; i < voucher.platby.size(); i++) {
      VoucherPlatba p = voucher.platby.get(i);
      p.unresetTalosPlatbaZlava();
    }
  }

  private static boolean hasTalosPlatba(Voucher voucher) {
    for(int i = 0; i < voucher.platby.size(); i++) {
      VoucherPlatba p = voucher.platby.get(i);
      if(p.platbaDef.isTalosKarta()) {
        return true;
      }
    }
    return false;
  }

  private static boolean hasTalosExtraZlava(Voucher voucher) {
    for(int i = 0; i < voucher.extraZlavy.size(); i++) {
      VoucherExtraZlava z = voucher.extraZlavy.get(i);
      if(z.isTalosZlava()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Starts from BigDecimal.ZERO, so an empty payment list gives zero rather than null.
   */
  private static BigDecimal calcTalosPlatbaZlava(Voucher voucher) {
    BigDecimal suma = BigDecimal.ZERO;
    for(int i = 0; i < voucher.platby.size(); i++) {
      VoucherPlatba p = voucher.platby.get(i);
      if(p.isTalosZlava()) {
        suma = suma.add(p.suma);
      }
    }
    return suma;
  }

  /**
   * Splits the discount over VAT totals that have the same sign, taking the smaller of the
   * remaining discount and each total, from the last rate to the first. For example, a discount of
   * 30.00 over totals [50.00, 20.00] first takes 20.00 from the last total, then 10.00 from the
   * first, and stops at zero.
   */
  private void addExtraZlavy(BigDecimal talosZlava) {
    ArrayList<FiskalVat> rekapVats = voucher.createVatsWithoutFlgDph();
    int signum = talosZlava.signum();
    // rozdeli zlavu do sadzieb DPH s rovnakym signum, postupuje od konca zoznamu
    for(int v = rekapVats.size() - 1; v >= 0 && talosZlava.signum() != 0; v--) {
      FiskalVat vat = rekapVats.get(v);
      if(vat.sdph.signum() == signum) {
        BigDecimal zostatok = vat.sdph.subtract(talosZlava);
        BigDecimal u;
        // When a VAT total exactly equals the remaining discount, zostatok is zero and the else
        // branch takes vat.sdph, which is the same amount.
        if(zostatok.signum() == signum) {
          // aktualnu vat pokryje cela zlava
          u = talosZlava;
        } else {
          // zlava pokryje celu aktualnu vat, zvysok ide do dalsich vat
          u = vat.sdph;
        }
        voucher.extraZlavy.add(VoucherExtraZlava.createTalos(vat.sadzba, u));
        talosZlava = talosZlava.subtract(u);
      }
    }
  }

  /**
   * Removes Talos extra discounts without recalculating voucher.suma, unlike rollbackData.
   */
  public static void removeExtraZlavy(Voucher voucher) {
    for(int i = voucher.extraZlavy.size() - 1; i >= 0; i--) {
      VoucherExtraZlava z = voucher.extraZlavy.get(i);
      if(z.isTalosZlava()) {
        voucher.extraZlavy.remove(i);
      }
    }
  }

}
