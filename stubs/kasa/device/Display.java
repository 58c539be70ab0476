/*
 * Stand-in for the customer display: no display is attached here; its two lines are written to
 * standard output.
 */
package kasa.device;

public class Display {

  public static void show(String line1, String line2) {
    System.out.println("[Displej] " + line1 + " | " + line2);
  }
}
