package kasa;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import kasa.device.Scanner;
import kasa.library.Nat;
import kasa.panel.tools.ToolsPanelPayTerminal;
import kasa.swing.TngSwing;

/** The start: settings file as the first argument, kasa.properties by default. */
public class Kasa {

  public static void main(String[] args) {
    try {
      // A failure here ends the program with exit code 1 before the scanner or the window starts.
      KasaShare.init(args.length > 0 ? args[0] : "kasa.properties");
    } catch(Throwable e) {
      TngSwing.exceptionShow(e);
      System.exit(1);
    }
    Scanner.start();
    // Built on the Swing event thread, after init has signed in the cashier whose name titles the
    // window.
    SwingUtilities.invokeLater(Kasa::showWindow);
  }

  /** The main window with the payment terminal tools; closing it ends the program. */
  static JFrame showWindow() {
    JFrame frame = new JFrame(Nat.x("Kasa - %1", KasaShare.pokladnik.meno));
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    ToolsPanelPayTerminal panel = new ToolsPanelPayTerminal();
    frame.getContentPane().add(panel);
    panel.setVisible(true);
    frame.setSize(panel.getSize());
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
    return frame;
  }
}
