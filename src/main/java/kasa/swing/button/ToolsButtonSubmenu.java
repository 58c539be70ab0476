package kasa.swing.button;

import javax.swing.SwingConstants;

import kasa.swing.component.TngButton;

/** A button of a tools submenu. */
public class ToolsButtonSubmenu extends TngButton {

  public ToolsButtonSubmenu(String text) {
    setText(text);
    // Left aligned, so texts of different length start at the same edge.
    setHorizontalAlignment(SwingConstants.LEFT);
  }
}
