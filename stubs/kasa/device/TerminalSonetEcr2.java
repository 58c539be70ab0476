/*
 * Stand-in for the Sonet ECR2 payment terminal driver (see Terminal).
 */
package kasa.device;

public class TerminalSonetEcr2 extends Terminal {
  public static final String NAME = "SONET_ECR2";

  public TerminalSonetEcr2() {
    super(NAME);
  }
}
