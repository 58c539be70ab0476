/*
 * Stand-in for the Printec payment terminal driver (see Terminal).
 */
package kasa.device;

public class TerminalPrintecBase extends Terminal {
  public static final String NAME = "PRINTEC";

  public TerminalPrintecBase() {
    this(NAME);
  }

  protected TerminalPrintecBase(String name) {
    super(name);
  }

  public void setIdTerminal(String id) {
    set("IdTerminal", id);
  }

  public void setIdApplication(String id) {
    set("IdApplication", id);
  }
}
