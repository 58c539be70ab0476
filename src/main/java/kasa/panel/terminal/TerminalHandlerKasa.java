package kasa.panel.terminal;

import kasa.device.FiskalPrinter;
import kasa.device.TerminalHandler;

/** Prints the payment terminal's slips on the fiscal printer. */
public class TerminalHandlerKasa implements TerminalHandler {

  @Override
  public void print(String slip) {
    FiskalPrinter.print(slip);
  }
}
