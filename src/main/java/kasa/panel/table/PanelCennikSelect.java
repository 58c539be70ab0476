/*
 * Builds a modal product picker. runModal creates the panel, and setData runs one query that joins
 * each product to its price in force, stores the rows and builds a table model over them. The
 * panel is then shown in a WindowDialog, and on OK doSave copies the chosen row's code into
 * selected, which runModal returns. Optional filters add a condition and its parameter together,
 * and the shown columns are mapped to row fields through an index list.
 */
package kasa.panel.table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kasa.WindowDialog;
import kasa.library.Nat;
import kasa.library.TngColumn;
import kasa.library.TngConnection;
import kasa.swing.TngPanel;
import kasa.swing.TngSwing;
import kasa.swing.component.TngScrollPane;
import kasa.swing.table.TngTable;
import kasa.swing.table.TngTableModel;
import kasa.swing.table.TngTableRow;
import kasa.swing.table.TngVisualizerCena;

/** The price list: products with their price in a price group on a date; OK chooses one. */
public class PanelCennikSelect extends TngPanel {
  private final TngTable jTable = new TngTable();
  private final TngScrollPane jScrollPane = new TngScrollPane();
  /** kod, nazov, ean, tovskup, cena */
  private final List<Object[]> rows = new ArrayList<>();
  private boolean allowNoSelection;
  /**
   * Set only by doSave; stays null when OK passes with no row or the dialog is cancelled.
   */
  private String selected;

  private PanelCennikSelect() {
    setLayout(new BorderLayout());
    setSize(new Dimension(600, 400));
    jScrollPane.getViewport().add(jTable, null);
    add(jScrollPane, BorderLayout.CENTER);
    jTable.setRowMarkable(false);
    jTable.setSettingName(this);
  }

  private void setData(TngConnection connection, boolean onlyWithPrice, boolean showEan, boolean showTovskup, String censkup,
      Date datum, String kod, String nazov, String ean, String tovskup, String selectKod) throws Exception {
    // The price group and date feed the subquery's two placeholders, so they must come first;
    // filter appends later parameters in the same order as their conditions.
    List<Object> args = new ArrayList<>(List.of(censkup, new java.sql.Date(datum.getTime())));
    // The subquery picks the price with the newest platnostod not after the date, which is the
    // price in force then; with no such price it yields null.
    StringBuilder sql = new StringBuilder("SELECT t.kod, t.nazov, t.ean, t.tovskup, (SELECT c.cenasdph FROM cennik c"
        + " WHERE c.kod=t.kod AND c.censkup=? AND c.platnostod<=? ORDER BY c.platnostod DESC LIMIT 1) FROM tovar t WHERE 1=1");
    // kod matches as a prefix and nazov as a case-insensitive substring, so nazov "mlie" becomes
    // "%MLIE%".
    filter(sql, args, " AND t.kod LIKE ?", kod == null ? null : kod + "%");
    filter(sql, args, " AND UPPER(t.nazov) LIKE ?", nazov == null ? null : "%" + nazov.toUpperCase() + "%");
    filter(sql, args, " AND t.ean=?", ean);
    filter(sql, args, " AND t.tovskup=?", tovskup);
    PreparedStatement st = connection.prepareStatement(sql + " ORDER BY t.kod");
    try {
      for(int i = 0; i < args.size(); i++) {
        st.setObject(i + 1, args.get(i));
      }
      ResultSet rs = st.executeQuery();
      while(rs.next()) {
        // With onlyWithPrice, products without a price on that date are dropped here rather than
        // in the SQL.
        if(!onlyWithPrice || rs.getBigDecimal(5) != null) {
          rows.add(new Object[] {rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getBigDecimal(5)});
        }
      }
    } finally {
      connection.close(st);
    }
    // index records which row field each shown column reads: with EAN hidden and the group shown
    // it becomes [0, 1, 3, 4].
    List<TngColumn> c = new ArrayList<>();
    List<Integer> index = new ArrayList<>();
    column(c, index, true, new TngColumn(Nat.x("Kód"), "kod").setFixedWidth(110), 0);
    column(c, index, true, new TngColumn(Nat.x("Názov"), "nazov"), 1);
    column(c, index, showEan, new TngColumn(Nat.x("EAN"), "ean").setFixedWidth(130), 2);
    column(c, index, showTovskup, new TngColumn(Nat.x("Skupina"), "tovskup").setFixedWidth(70), 3);
    column(c, index, true, new TngColumn(Nat.x("Cena"), "cena", new TngVisualizerCena()).setFixedWidth(90), 4);
    TngTableModel tm = new TngTableModel() {
      @Override
      protected int prepareData() {
        return rows.size();
      }

      @Override
      protected void getRowValues(TngTableRow r) {
        for(int i = 0; i < index.size(); i++) {
          // Shown column i reads row field index.get(i), so with EAN hidden the third column shows
          // field 3, the group.
          r.values[i] = rows.get(r.getInternalRow())[index.get(i)];
        }
      }
    };
    tm.setColumns(c.toArray(new TngColumn[0]));
    jTable.setModel(tm);
    // Selects the first row; the loop below then moves the selection to the row whose code equals
    // selectKod, if any.
    jTable.refreshAndFirstRow();
    for(int i = 0; i < rows.size(); i++) {
      if(rows.get(i)[0].equals(selectKod)) {
        jTable.setRow(i);
      }
    }
  }

  private static void filter(StringBuilder sql, List<Object> args, String condition, Object value) {
    if(value != null) {
      sql.append(condition);
      args.add(value);
    }
  }

  private static void column(List<TngColumn> columns, List<Integer> index, boolean shown, TngColumn column, int i) {
    if(shown) {
      columns.add(column);
      index.add(i);
    }
  }

  @Override
  public boolean doSave() throws Exception {
    int r = jTable.getSelectedRow();
    if(r < 0) {
      // With no row, OK closes only when allowNoSelection is set; otherwise the warning shows and
      // msgNovalid's false keeps the dialog open.
      return allowNoSelection || TngSwing.msgNovalid(Nat.x("Vyberte položku"));
    }
    selected = (String) rows.get(r)[0];
    return true;
  }

  /**
   * Opens the price list of the price group censkup on the date; kod (prefix), nazov (part), ean
   * and tovskup filter it when given, lockedTovskup overrides tovskup, selectKod is the row chosen
   * first. Returns the chosen product's code, or null.
   */
  public static String runModal(TngConnection connection, String title, boolean onlyWithPrice, boolean showEan, boolean showTovskup,
      String censkup, Date datum, String kod, String nazov, String ean, String tovskup, String selectKod, String lockedTovskup,
      boolean allowNoSelection) {
    try {
      PanelCennikSelect p = new PanelCennikSelect();
      p.setTitle(title);
      p.allowNoSelection = allowNoSelection;
      // A locked group replaces any tovskup passed in.
      p.setData(connection, onlyWithPrice, showEan, showTovskup, censkup, datum, kod, nazov, ean,
          lockedTovskup != null ? lockedTovskup : tovskup, selectKod);
      if(WindowDialog.runModal(p, 3)) {
        return p.selected;
      }
    } catch(Throwable e) {
      TngSwing.exceptionShow(e);
    }
    return null;
  }
}
