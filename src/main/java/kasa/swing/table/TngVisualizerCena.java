/*
 * Renders table cells right-aligned: a BigDecimal value becomes text through
 * TngUtilities.numberToString, and any other value, null included, goes to the default renderer
 * unchanged.
 */
package kasa.swing.table;

import java.math.BigDecimal;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import kasa.library.TngUtilities;

/** Shows a price "12,30" aligned right. */
public class TngVisualizerCena extends DefaultTableCellRenderer {

  public TngVisualizerCena() {
    setHorizontalAlignment(SwingConstants.RIGHT);
  }

  @Override
  protected void setValue(Object value) {
    super.setValue(value instanceof BigDecimal ? TngUtilities.numberToString((BigDecimal) value) : value);
  }
}
