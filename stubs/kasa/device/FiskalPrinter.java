/*
 * Stand-in for the fiscal printer: no printer is attached here. It registers cash-in/out documents
 * in memory, prints to standard output, takes its VAT rates from stubs.properties (fiskal.vat) and
 * refuses to register while fiskal.offline is true.
 */
package kasa.device;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FiskalPrinter {
  private static final Map<String, String[]> DOCUMENTS = new HashMap<>();

  public static void print(String text) {
    System.out.println(text);
    System.out.println("--------------------------------");
  }

  public static List<BigDecimal> getVatRates() {
    List<BigDecimal> rates = new ArrayList<>();
    for(String h : Stubs.get("fiskal.vat").split(",")) {
      rates.add(new BigDecimal(h.trim()));
    }
    return rates;
  }

  /** Registers a cash-in (a negative amount: cash-out) for the voucher and prints it. */
  public static void registerCashInOut(String voucherId, BigDecimal amount, String text, FiskalDocResult result) throws Exception {
    if(Boolean.parseBoolean(Stubs.get("fiskal.offline"))) {
      throw new Exception("Fiškálna tlačiareň neodpovedá");
    }
    String[] doc = {String.valueOf(DOCUMENTS.size() + 1), UUID.randomUUID().toString()};
    DOCUMENTS.put(voucherId, doc);
    print((amount.signum() < 0 ? "VÝBER" : "VKLAD") + " č. " + doc[0] + "\n" + text + "\nSuma: " + amount.toPlainString() + "\nID: " + doc[1]);
    result.cislo = doc[0];
    result.id = doc[1];
  }

  /** Fills the result with the document already registered for the voucher, if there is one. */
  public static boolean findDocument(String voucherId, FiskalDocResult result) {
    String[] doc = DOCUMENTS.get(voucherId);
    if(doc == null) {
      return false;
    }
    result.cislo = doc[0];
    result.id = doc[1];
    return true;
  }
}
