package kasa.swing.table;

import javax.swing.table.AbstractTableModel;

import kasa.library.TngColumn;
import kasa.swing.TngSwing;

/**
 * A table model over data that a subclass counts (prepareData, run on refresh) and fills row by row
 * (getRowValues).
 */
public abstract class TngTableModel extends AbstractTableModel {
  private TngColumn[] columns = new TngColumn[0];
  private int rowCount;

  public void setColumns(TngColumn[] columns) {
    this.columns = columns;
    fireTableStructureChanged();
  }

  TngColumn[] getColumns() {
    return columns;
  }

  /** Returns the number of rows. */
  protected abstract int prepareData() throws Exception;

  protected abstract void getRowValues(TngTableRow r);

  void refresh() {
    try {
      rowCount = prepareData();
    } catch(Exception e) {
      // A failed prepareData leaves the table empty rather than keeping the old count, and the
      // change is still fired below so the view drops its old rows.
      rowCount = 0;
      TngSwing.exceptionShow(e);
    }
    fireTableDataChanged();
  }

  @Override
  public int getRowCount() {
    return rowCount;
  }

  @Override
  public int getColumnCount() {
    return columns.length;
  }

  @Override
  public String getColumnName(int column) {
    return columns[column].title;
  }

  @Override
  public Object getValueAt(int row, int column) {
    // Every cell read fills a whole new row, so getRowValues runs once per shown cell and must be
    // cheap.
    TngTableRow r = new TngTableRow(row, columns.length);
    getRowValues(r);
    return r.values[column];
  }
}
