package kasa.device;

import java.math.BigDecimal;

/** What the payment terminal answers to a mobile top-up reservation. */
public class TerminalResultMobile {
  /**
   * Both fields stay null until the terminal's answer is written into them.
   */
  public BigDecimal amount;
  public String authCode;
}
