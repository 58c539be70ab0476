/*
 * Stand-in for the ČSOB CZ payment terminal driver (see Terminal).
 */
package kasa.device;

public class TerminalCsobCz extends Terminal {
  public static final String NAME = "CSOB_CZ";

  public TerminalCsobCz() {
    super(NAME);
  }
}
