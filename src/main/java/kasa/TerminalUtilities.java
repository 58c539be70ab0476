package kasa;

import kasa.device.Terminal;
import kasa.device.TerminalAxa;
import kasa.device.TerminalBesteron;
import kasa.device.TerminalCsobCz;
import kasa.device.TerminalCsobSk;
import kasa.device.TerminalFiskalPro;
import kasa.device.TerminalGpEcr2;
import kasa.device.TerminalGpeCz;
import kasa.device.TerminalPrintecBase;
import kasa.device.TerminalPrintecCoop;
import kasa.device.TerminalSonetEcr2;
import kasa.library.TngPrmTree;
import kasa.panel.config.PanelConfigTerminalAxa;
import kasa.panel.config.PanelConfigTerminalBesteron;
import kasa.panel.config.PanelConfigTerminalCsobCz;
import kasa.panel.config.PanelConfigTerminalCsobSk;
import kasa.panel.config.PanelConfigTerminalFiskalPro;
import kasa.panel.config.PanelConfigTerminalGpEcr2;
import kasa.panel.config.PanelConfigTerminalGpeCz;
import kasa.panel.config.PanelConfigTerminalPrintecBase;
import kasa.panel.config.PanelConfigTerminalPrintecCoop;
import kasa.panel.config.PanelConfigTerminalSonetEcr2;

/** The program's payment terminal and every operation on it. */
public class TerminalUtilities {
  static Terminal terminal;

  /**
   * Creates the terminal of the type named under "Terminal" from its subtree "Terminal.<type>";
   * an unknown or missing type leaves no terminal.
   */
  public static void createTerminal(TngPrmTree params) {
    String type = params.getString("Terminal");
    TngPrmTree p = params.getTree("Terminal." + type);
    switch(type == null ? "" : type) {
      case TerminalAxa.NAME: terminal = PanelConfigTerminalAxa.createTerminal(p); break;
      case TerminalBesteron.NAME: terminal = PanelConfigTerminalBesteron.createTerminal(p); break;
      case TerminalCsobCz.NAME: terminal = PanelConfigTerminalCsobCz.createTerminal(p); break;
      case TerminalCsobSk.NAME: terminal = PanelConfigTerminalCsobSk.createTerminal(p); break;
      case TerminalFiskalPro.NAME: terminal = PanelConfigTerminalFiskalPro.createTerminal(p); break;
      case TerminalGpEcr2.NAME: terminal = PanelConfigTerminalGpEcr2.createTerminal(p); break;
      case TerminalGpeCz.NAME: terminal = PanelConfigTerminalGpeCz.createTerminal(p); break;
      case TerminalPrintecBase.NAME: terminal = PanelConfigTerminalPrintecBase.createTerminal(p); break;
      case TerminalPrintecCoop.NAME: terminal = PanelConfigTerminalPrintecCoop.createTerminal(p); break;
      case TerminalSonetEcr2.NAME: terminal = PanelConfigTerminalSonetEcr2.createTerminal(p); break;
      default: terminal = null;
    }
  }
}
