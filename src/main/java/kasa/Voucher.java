/*
 * Holds one sales document in memory and writes it to the local database and to a text export.
 * newVoucher starts a document, then items are added and summed. setNewHeaderBeforeSave numbers
 * and dates it, and saveAndCommit inserts header, items and payments in one transaction. Later
 * calls update the fiscal data or the note of the saved header. saveAndCommit and exportAfterSave
 * both read datum, so setNewHeaderBeforeSave must come first. All SQL goes through update, which
 * binds values in order.
 */
package kasa;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kasa.device.FiskalDocResult;
import kasa.library.Nat;
import kasa.library.TngConnection;

/** A sales document: header (pckasadokh), items (pckasadoki) and payments (pckasadokp). */
public class Voucher {
  public static final String DODATOCNE_OPERATION_NAME = Nat.x("Dodatočné dokončenie dokladu");

  /**
   * Key of the header; item and payment rows point to it through dokh_xx, and the export file name
   * includes it.
   */
  public String xx;
  /**
   * Zero until setNewHeaderBeforeSave sets it to one above the highest stored number.
   */
  public int cdok;
  public char typdokladu;
  /**
   * The moment of saving, set by setNewHeaderBeforeSave. dateUct is instead midnight of the day
   * newVoucher ran.
   */
  public Date datum;
  private Date dateUct;
  public String pokladnik;
  public String sklad;
  public String censkup;
  /**
   * Not derived from the items; calcSuma sums them. This field is what saveAndCommit and the
   * export write.
   */
  public BigDecimal suma = BigDecimal.ZERO;
  public String poznamka;
  public String vystup;
  public String fiskCislo;
  private final List<VoucherItem> items = new ArrayList<>();
  public final List<VoucherPlatba> platby = new ArrayList<>();

  /** An empty voucher of the signed-in cashier, dated today. */
  public void newVoucher() {
    xx = TngConnection.getNewXx();
    cdok = 0;
    // Every new voucher starts as type 'P'; changeTypDokladuAndRecalcAll changes it.
    typdokladu = 'P';
    pokladnik = KasaShare.pokladnik.login;
    sklad = KasaShare.config.sklad;
    censkup = KasaShare.config.censkup;
    // Start of today in the system time zone; a voucher started at 14:30 gets 00:00 of that day.
    dateUct = Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
    items.clear();
    platby.clear();
    suma = BigDecimal.ZERO;
    poznamka = null;
    vystup = null;
    fiskCislo = null;
  }

  public Date getDateUct() {
    return dateUct;
  }

  public int count() {
    return items.size();
  }

  public VoucherItem get(int i) {
    return items.get(i);
  }

  public void add(VoucherItem vi) {
    items.add(vi);
  }

  public void remove(VoucherItem vi) {
    items.remove(vi);
  }

  public BigDecimal calcSuma() {
    // Starts from BigDecimal.ZERO, so an empty voucher gives 0 with scale 0. Every item's suma
    // must be set, or the stream throws NullPointerException.
    return items.stream().map(vi -> vi.suma).reduce(BigDecimal.ZERO, BigDecimal::add);
  }

  /** Drops the payments before the voucher goes to its finishing dialog. */
  public void clearBeforeSave() {
    platby.clear();
  }

  public void changeTypDokladuAndRecalcAll(char typ) {
    typdokladu = typ;
    // recalc recomputes each item's suma from its cena and mnozstvo; the type itself is not an
    // input to it.
    items.forEach(VoucherItem::recalc);
  }

  public static String getPoznamkaForMobile(boolean realized) {
    return realized ? Nat.x("Dobitie mobilov - potvrdené") : Nat.x("Dobitie mobilov - nepotvrdené");
  }

  /** Numbers the voucher with the next document number and dates it now. */
  public void setNewHeaderBeforeSave(TngConnection connection) throws SQLException {
    // The highest stored number plus one, or 1 for an empty table; with a maximum of 41, the
    // voucher gets 42.
    PreparedStatement st = connection.prepareStatement("SELECT COALESCE(MAX(cdok), 0) + 1 FROM pckasadokh");
    try {
      ResultSet rs = st.executeQuery();
      rs.next();
      cdok = rs.getInt(1);
    } finally {
      connection.close(st);
    }
    // Set together with the number, because saveAndCommit and exportAfterSave read datum.
    datum = new Date();
  }

  /** Writes header, items and payments in one transaction. */
  public void saveAndCommit(TngConnection connection) throws SQLException {
    try {
      update(connection, "INSERT INTO pckasadokh (xx, cdok, typdokladu, datum, datumuct, pokladnik, sklad, censkup, suma, poznamka, vystup)"
          + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", xx, cdok, String.valueOf(typdokladu), new Timestamp(datum.getTime()),
          new java.sql.Date(dateUct.getTime()), pokladnik, sklad, censkup, suma, poznamka, vystup);
      // poradie counts from 1 in list order, so the third item is stored with 3.
      for(int i = 0; i < items.size(); i++) {
        VoucherItem vi = items.get(i);
        update(connection, "INSERT INTO pckasadoki (dokh_xx, poradie, kod, nazov, mnozstvo, cena, sadzbadph, suma, vyrcislo)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", xx, i + 1, vi.tovar.kod, vi.tovar.nazov, vi.mnozstvo, vi.cena, vi.sadzbaDph, vi.suma, vi.vyrcislo);
      }
      for(int i = 0; i < platby.size(); i++) {
        VoucherPlatba p = platby.get(i);
        update(connection, "INSERT INTO pckasadokp (dokh_xx, poradie, typ, suma, prijate, popis) VALUES (?, ?, ?, ?, ?, ?)",
            xx, i + 1, String.valueOf(p.typ), p.suma, p.prijate, p.popis);
      }
      connection.commit();
    } catch(SQLException e) {
      // A failed insert undoes the header and any items already written, so no partial voucher
      // stays; the exception then goes to the caller.
      connection.rollback();
      throw e;
    }
  }

  public void saveFiscalDataAndCommit(TngConnection connection, FiskalDocResult result) throws SQLException {
    fiskCislo = result.cislo;
    // vystup is written again here, so a value set after saveAndCommit is stored along with the
    // fiscal data.
    update(connection, "UPDATE pckasadokh SET fiskcislo=?, fiskid=?, vystup=? WHERE xx=?", result.cislo, result.id, vystup, xx);
    connection.commit();
  }

  void savePoznamkaAndCommit(TngConnection connection) throws SQLException {
    update(connection, "UPDATE pckasadokh SET poznamka=? WHERE xx=?", poznamka, xx);
    connection.commit();
  }

  /**
   * The values bind to the placeholders in order, so their count and order must match the SQL
   * text.
   */
  private static void update(TngConnection connection, String sql, Object... values) throws SQLException {
    PreparedStatement st = connection.prepareStatement(sql);
    try {
      for(int i = 0; i < values.length; i++) {
        st.setObject(i + 1, values[i]);
      }
      connection.executeUpdate(st);
    } finally {
      connection.close(st);
    }
  }

  /** Writes the saved voucher as one text file into the export folder of the settings. */
  public void exportAfterSave() throws IOException {
    File dir = new File(KasaShare.config.exportDir);
    // A folder that cannot be made shows up as the PrintWriter below failing with an IOException.
    dir.mkdirs();
    // The name comes from the number and the key, as in doklad_42_ followed by xx and .txt; an
    // existing file of that name is overwritten.
    try(PrintWriter w = new PrintWriter(new File(dir, "doklad_" + cdok + "_" + xx + ".txt"), StandardCharsets.UTF_8)) {
      // Semicolon-separated fields. A null fiskCislo or poznamka is written as the text null, and
      // line breaks in the note become spaces, so the header stays on one line.
      w.println(String.join(";", "DOKLAD", String.valueOf(cdok), String.valueOf(typdokladu), String.valueOf(new Timestamp(datum.getTime())),
          pokladnik, suma.toPlainString(), String.valueOf(fiskCislo), String.valueOf(poznamka).replace('\n', ' ')));
      for(VoucherItem vi : items) {
        w.println(String.join(";", "POLOZKA", vi.tovar.kod, vi.tovar.nazov, vi.mnozstvo.toPlainString(),
            vi.cena.toPlainString(), vi.suma.toPlainString(), String.valueOf(vi.vyrcislo)));
      }
      for(VoucherPlatba p : platby) {
        // Each payment is written with the display name from getName, not its type letter.
        w.println(String.join(";", "PLATBA", p.getName(), p.suma.toPlainString()));
      }
    }
  }
}
