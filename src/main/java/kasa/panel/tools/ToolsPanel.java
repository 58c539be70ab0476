package kasa.panel.tools;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/** A tools submenu: its buttons in two columns. */
public class ToolsPanel extends JPanel {

  public ToolsPanel() {
    // 0 rows means the grid grows by rows as buttons are added, two per row.
    setLayout(new GridLayout(0, 2, 10, 10));
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
  }
}
