package kasa.library;

import javax.swing.table.TableCellRenderer;

/** A column of a TngTableModel: title, identifier, optional renderer and fixed width. */
public class TngColumn {
  public final String title;
  public final String name;
  public final TableCellRenderer visualizer;
  /**
   * 0 means no fixed width. A positive value pins both the minimum and the maximum width in
   * TngTable.setModel.
   */
  public int fixedWidth;

  public TngColumn(String title, String name) {
    this(title, name, null);
  }

  public TngColumn(String title, String name, TableCellRenderer visualizer) {
    this.title = title;
    this.name = name;
    this.visualizer = visualizer;
  }

  /**
   * Returns this, so it can be chained after the constructor.
   */
  public TngColumn setFixedWidth(int width) {
    fixedWidth = width;
    return this;
  }
}
