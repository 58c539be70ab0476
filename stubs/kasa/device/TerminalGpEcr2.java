/*
 * Stand-in for the GP ECR2 payment terminal driver (see Terminal).
 */
package kasa.device;

public class TerminalGpEcr2 extends Terminal {
  public static final String NAME = "GP_ECR2";

  public TerminalGpEcr2() {
    super(NAME);
  }
}
