package kasa.swing;

import javax.swing.JPanel;

/** A panel shown in a WindowDialog: title, OK (doSave) and Cancel (doCancel). */
public class TngPanel extends JPanel {
  /**
   * The title is empty, not null, until setTitle is called.
   */
  private String title = "";

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setOptimalSize() {
    setSize(getPreferredSize());
  }

  public void setOptimalHeight() {
    // Keeps the current width and fits the height to the content.
    setSize(getWidth(), getPreferredSize().height);
  }

  /** Returns true when the dialog may close after OK. */
  public boolean doSave() throws Exception {
    return true;
  }

  /** Returns true when the dialog may close after Cancel. */
  public boolean doCancel() throws Exception {
    return true;
  }
}
