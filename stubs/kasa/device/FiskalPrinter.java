/*
 * Stand-in for the fiscal printer: no printer is attached here; what it prints goes to standard
 * output.
 */
package kasa.device;

public class FiskalPrinter {

  public static void print(String text) {
    System.out.println(text);
    System.out.println("--------------------------------");
  }
}
