/*
 * Stand-in for the payment terminal library's callback: what the terminal calls to print a slip.
 */
package kasa.device;

public interface TerminalHandler {
  void print(String slip);
}
