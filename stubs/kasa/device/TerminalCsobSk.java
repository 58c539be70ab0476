/*
 * Stand-in for the ČSOB SK payment terminal driver (see Terminal).
 */
package kasa.device;

public class TerminalCsobSk extends Terminal {
  public static final String NAME = "CSOB_SK";

  public TerminalCsobSk() {
    super(NAME);
  }
}
