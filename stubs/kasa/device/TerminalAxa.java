/*
 * Stand-in for the AXA payment terminal driver (see Terminal).
 */
package kasa.device;

public class TerminalAxa extends Terminal {
  public static final String NAME = "AXA";

  public TerminalAxa() {
    super(NAME);
  }

  public void setApplicationId(String id) {
    set("IdApplication", id);
  }

  public void setTerminalId(String id) {
    set("IdTerminal", id);
  }

  public void setAxapayCode(String code) {
    set("AxapayCode", code);
  }
}
