/*
 * Stand-in for the payment terminal driver: no terminal is attached here. It keeps its settings,
 * the open reservations of the session and the journal since the last daily closing in memory,
 * prints its slips and reports through the handler, writes each operation to standard error while
 * logging is on, offers the functions listed for its type in stubs.properties and takes the
 * amounts of top-ups and the UniKasa bills from there; unknown codes are refused.
 */
package kasa.device;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Terminal {
  private static final Random RANDOM = new Random();

  /** An AVAS operation: a mobile top-up or a UniKasa bill. */
  private record Operation(String type, String code, BigDecimal amount, String authCode) {
    String slip() {
      return type + "\nKód: " + code + "\nSuma: " + amount.toPlainString() + "\nAutorizačný kód: " + authCode;
    }
  }

  private final List<Operation> reservations = new ArrayList<>();
  private final List<Operation> journal = new ArrayList<>();
  private final String name;
  private final Map<String, String> settings = new LinkedHashMap<>();
  protected TerminalHandler handler;
  private boolean logging;

  protected Terminal(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setHost(String host) {
    set("Host", host);
  }

  public void setPort(int port) {
    set("Port", Integer.toString(port));
  }

  protected void set(String key, String value) {
    settings.put(key, value);
  }

  public void setHandler(TerminalHandler handler) {
    this.handler = handler;
  }

  public void setLogging(boolean logging) {
    this.logging = logging;
  }

  protected void log(String operation) {
    if(logging) {
      System.err.println("[" + name + "] " + operation);
    }
  }

  /** Type and settings, one per line. */
  public String getInfo() {
    StringBuilder h = new StringBuilder("Terminál: " + name);
    settings.forEach((k, v) -> h.append('\n').append(k).append(": ").append(v));
    return h.toString();
  }

  /** mobile, unikasa, actualize or lasttransaction. */
  public boolean can(String function) {
    String h = Stubs.get("terminal." + name + ".functions");
    return h != null && Arrays.asList(h.split(",")).contains(function);
  }

  private Operation reserve(String type, String code, BigDecimal amount) {
    Operation o = new Operation(type, code, amount, authCode());
    reservations.add(o);
    return o;
  }

  private static String authCode() {
    return String.format("%06d", RANDOM.nextInt(1000000));
  }

  /** Overview closing: the journal's totals, printed. */
  public void reportDX() {
    log("reportDX");
    handler.print("PREHĽADOVÁ UZÁVIERKA\n" + totals());
  }

  /** Daily closing: the journal's totals, printed; the journal starts anew. */
  public void reportDZ() {
    log("reportDZ");
    handler.print("DENNÁ UZÁVIERKA\n" + totals());
    journal.clear();
  }

  private String totals() {
    BigDecimal sum = journal.stream().map(Operation::amount).reduce(BigDecimal.ZERO, BigDecimal::add);
    return "Počet transakcií: " + journal.size() + "\nSpolu: " + sum.toPlainString();
  }

  /** Returns the amount to the customer's bank card and prints the slip. */
  public void refund(BigDecimal amount) {
    log("refund " + amount);
    Operation o = new Operation("VRÁTENIE NA KARTU", "karta", amount.negate(), authCode());
    journal.add(o);
    handler.print(o.slip());
  }

  public String lastTransaction() {
    log("lastTransaction");
    return journal.isEmpty() ? "Žiadna transakcia" : journal.get(journal.size() - 1).slip();
  }

  public String actualize() {
    log("actualize");
    return "Terminál " + name + " je aktuálny";
  }

  public String testLinkAC() throws Exception {
    log("testLinkAC");
    if(Boolean.parseBoolean(Stubs.get("terminal.acOffline"))) {
      throw new Exception("Terminál: autorizačné centrum neodpovedá");
    }
    return "Spojenie s autorizačným centrom je v poriadku";
  }

  public String testLinkAVAS() throws Exception {
    log("testLinkAVAS");
    checkAvas();
    return "Spojenie so službou AVAS je v poriadku";
  }

  public void reserveMobile(String ean, TerminalResultMobile result) throws Exception {
    log("reserveMobile " + ean);
    String amount = Stubs.get("terminal.mobile." + ean);
    if(amount == null) {
      throw new Exception("Terminál: neznámy EAN dobitia " + ean);
    }
    Operation o = reserve("DOBITIE MOBILU", ean, new BigDecimal(amount));
    result.amount = o.amount;
    result.authCode = o.authCode;
  }

  /** A bill from stubs.properties: terminal.unikasa.<barcode>=amount;issuer;bank card only. */
  public void reserveUnikasa(String barcode, TerminalResultUnikasa result) throws Exception {
    log("reserveUnikasa " + barcode);
    String bill = Stubs.get("terminal.unikasa." + barcode);
    if(bill == null) {
      throw new Exception("Terminál: neznámy čiarový kód UniKasa " + barcode);
    }
    String[] h = bill.split(";");
    Operation o = reserve("UNIKASA", barcode, new BigDecimal(h[0]));
    result.amount = o.amount;
    result.authCode = o.authCode;
    result.issuer = h[1];
    result.unikasaBankOnly = Boolean.parseBoolean(h[2]);
  }

  public void revertMobile(String ean, String authCode) throws Exception {
    log("revertMobile " + ean + " " + authCode);
    if(!reservations.removeIf(o -> o.code.equals(ean) && o.authCode.equals(authCode))) {
      throw new Exception("Terminál: rezervácia " + authCode + " neexistuje");
    }
  }

  public boolean needRealize() {
    return !reservations.isEmpty();
  }

  /** The slips of the session's AVAS operations. */
  public List<String> getAvasSlips() {
    return reservations.stream().map(Operation::slip).toList();
  }

  /** Confirms the open reservations at the AVAS service and prints their slips. */
  public void realize() throws Exception {
    log("realize");
    checkAvas();
    for(Operation o : reservations) {
      handler.print(o.slip());
    }
    journal.addAll(reservations);
    reservations.clear();
  }

  public void unrealize() {
    log("unrealize");
    reservations.clear();
  }

  public void endSession() {
    log("endSession");
  }

  private void checkAvas() throws Exception {
    if(Boolean.parseBoolean(Stubs.get("terminal.avasOffline"))) {
      throw new Exception("Terminál: služba AVAS nie je dostupná");
    }
  }
}
