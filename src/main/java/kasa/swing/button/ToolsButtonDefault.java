package kasa.swing.button;

import kasa.swing.component.TngButton;

/** A tool button beside a field; it takes no focus, so typing stays in the field. */
public class ToolsButtonDefault extends TngButton {

  public ToolsButtonDefault() {
    // Mouse clicks still work. Only the focus skips the button.
    setFocusable(false);
  }
}
