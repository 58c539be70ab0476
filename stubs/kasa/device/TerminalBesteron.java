/*
 * Stand-in for the Besteron payment terminal driver (see Terminal).
 */
package kasa.device;

public class TerminalBesteron extends Terminal {
  public static final String NAME = "BESTERON";

  public TerminalBesteron() {
    super(NAME);
  }

  public void setApplicationId(String id) {
    set("IdApplication", id);
  }

  public void setTerminalId(String id) {
    set("IdTerminal", id);
  }
}
