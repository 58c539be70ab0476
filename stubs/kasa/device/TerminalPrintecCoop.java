/*
 * Stand-in for the Printec Coop payment terminal driver (see Terminal).
 */
package kasa.device;

public class TerminalPrintecCoop extends TerminalPrintecBase {
  public static final String NAME = "PRINTEC_COOP";

  public TerminalPrintecCoop() {
    super(NAME);
  }
}
