package kasa;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import kasa.library.TngConnection;

/** A product (table tovar). */
public class VoucherTovar {
  public String kod;
  public String nazov;
  public String ean;
  public String tovskup;

  public boolean load(TngConnection connection, String kod) throws SQLException {
    PreparedStatement st = connection.prepareStatement("SELECT nazov, ean, tovskup FROM tovar WHERE kod=?");
    try {
      st.setString(1, kod);
      ResultSet rs = st.executeQuery();
      if(!rs.next()) {
        return false;
      }
      // Fields change only when the row exists; on false the object keeps its earlier values.
      this.kod = kod;
      nazov = rs.getString(1);
      ean = rs.getString(2);
      tovskup = rs.getString(3);
      return true;
    } finally {
      connection.close(st);
    }
  }

  /** A mobile top-up is a product of the configured product group. */
  public boolean isMobile() {
    // A null product group never matches, even when TovskupMobil is null too.
    return tovskup != null && tovskup.equals(KasaShare.config.tovskupMobil);
  }

  /**
   * The price valid on the date in the price group; when it has none, in censkup2, then censkup3
   * (either may be null). null when no group has a price.
   */
  public VoucherCena findCena(TngConnection connection, String censkup, Date datum, String censkup2, String censkup3) throws SQLException {
    // The latest price starting on or before the date; later price lists are ignored.
    PreparedStatement st = connection.prepareStatement("SELECT cenasdph, sadzbadph FROM cennik WHERE kod=? AND censkup=? AND platnostod<=?"
        + " ORDER BY platnostod DESC LIMIT 1");
    try {
      // Groups are tried in this order, and the first with a price wins; one statement is reused
      // with new parameters.
      for(String group : new String[] {censkup, censkup2, censkup3}) {
        if(group == null) {
          continue;
        }
        st.setString(1, kod);
        st.setString(2, group);
        st.setDate(3, new java.sql.Date(datum.getTime()));
        ResultSet rs = st.executeQuery();
        if(rs.next()) {
          VoucherCena c = new VoucherCena();
          c.censkup = group;
          c.cenaSdph = rs.getBigDecimal(1);
          c.sadzbaDph = rs.getBigDecimal(2);
          return c;
        }
      }
      return null;
    } finally {
      connection.close(st);
    }
  }

  @Override
  public String toString() {
    return kod + " " + nazov;
  }
}
