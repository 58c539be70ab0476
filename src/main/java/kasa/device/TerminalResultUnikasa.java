package kasa.device;

import java.math.BigDecimal;

/** What the payment terminal answers to a UniKasa reservation. */
public class TerminalResultUnikasa {
  /**
   * These fields stay null, and unikasaBankOnly stays false, until the terminal's answer is
   * written in.
   */
  public String issuer;
  public String authCode;
  public BigDecimal amount;
  /** The bill may be paid by a bank card only. */
  public boolean unikasaBankOnly;
}
