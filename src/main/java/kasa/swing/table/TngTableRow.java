/*
 * Carries the row index that getValueAt asks for into getRowValues, which fills values with one
 * slot per column.
 */
package kasa.swing.table;

/** One row being filled by TngTableModel.getRowValues. */
public class TngTableRow {
  public final Object[] values;
  private final int internalRow;

  TngTableRow(int internalRow, int columns) {
    this.internalRow = internalRow;
    this.values = new Object[columns];
  }

  public int getInternalRow() {
    return internalRow;
  }
}
