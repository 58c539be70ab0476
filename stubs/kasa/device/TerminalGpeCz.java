/*
 * Stand-in for the GPE CZ payment terminal driver (see Terminal).
 */
package kasa.device;

public class TerminalGpeCz extends Terminal {
  public static final String NAME = "GPE_CZ";

  public TerminalGpeCz() {
    super(NAME);
  }
}
