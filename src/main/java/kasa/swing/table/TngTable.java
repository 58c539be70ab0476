package kasa.swing.table;

import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import kasa.library.TngColumn;

public class TngTable extends JTable {

  /** A markable table lets the user select several rows; otherwise one. */
  public void setRowMarkable(boolean markable) {
    // Single selection keeps getSelectedRow the one chosen row.
    setSelectionMode(markable ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
  }

  /** Names the table after the panel that owns it. */
  public void setSettingName(Object owner) {
    // Uses only the simple class name, so every instance of a panel class gives the same name.
    setName(owner.getClass().getSimpleName());
  }

  @Override
  public void setModel(TableModel model) {
    // The columns exist only after super.setModel, which creates them from the model.
    super.setModel(model);
    if(model instanceof TngTableModel) {
      TngColumn[] c = ((TngTableModel) model).getColumns();
      for(int i = 0; i < c.length; i++) {
        TableColumn tc = getColumnModel().getColumn(i);
        tc.setIdentifier(c[i].name);
        if(c[i].visualizer != null) {
          tc.setCellRenderer(c[i].visualizer);
        }
        if(c[i].fixedWidth > 0) {
          // Equal minimum and maximum widths pin the column against resizing.
          tc.setMinWidth(c[i].fixedWidth);
          tc.setMaxWidth(c[i].fixedWidth);
        }
      }
    }
  }

  /** Up and Down pressed in another component (a barcode field) move the selected row. */
  public void listenerKeyPressed(KeyEvent e) {
    if(e.getKeyCode() == KeyEvent.VK_UP) {
      // setRow clamps the row. Up on the first row stays there, and with no selection (-1) both Up
      // and Down select row 0.
      setRow(getSelectedRow() - 1);
      e.consume();
    } else if(e.getKeyCode() == KeyEvent.VK_DOWN) {
      setRow(getSelectedRow() + 1);
      e.consume();
    }
  }

  public void refreshDataOnly() {
    ((TngTableModel) getModel()).refresh();
  }

  public void refreshAndFirstRow() {
    refreshDataOnly();
    setRow(0);
  }

  public void refreshAndLastRow() {
    refreshDataOnly();
    // With no rows, -1 leads setRow to clear the selection.
    setRow(getRowCount() - 1);
  }

  /** Selects the row, kept within the table. */
  public void setRow(int row) {
    // An empty table has no row to select, so only the selection is cleared.
    if(getRowCount() == 0) {
      clearSelection();
      return;
    }
    // Clamps the row into range: 7 in a 5-row table selects row 4, and -2 selects row 0.
    int r = Math.max(0, Math.min(row, getRowCount() - 1));
    setRowSelectionInterval(r, r);
    // Scrolls the selected row into view.
    scrollRectToVisible(getCellRect(r, 0, true));
  }
}
