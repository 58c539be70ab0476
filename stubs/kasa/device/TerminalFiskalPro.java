/*
 * Stand-in for the FiskalPro payment terminal driver (see Terminal).
 */
package kasa.device;

public class TerminalFiskalPro extends Terminal {
  public static final String NAME = "FISKALPRO";

  public TerminalFiskalPro() {
    super(NAME);
  }
}
