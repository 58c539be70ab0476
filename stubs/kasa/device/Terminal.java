/*
 * Stand-in for the payment terminal driver: no terminal is attached here. It keeps its settings,
 * writes each operation to standard error while logging is on, and offers the functions listed for
 * its type in stubs.properties.
 */
package kasa.device;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class Terminal {
  private final String name;
  private final Map<String, String> settings = new LinkedHashMap<>();
  protected TerminalHandler handler;
  private boolean logging;

  protected Terminal(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setHost(String host) {
    set("Host", host);
  }

  public void setPort(int port) {
    set("Port", Integer.toString(port));
  }

  protected void set(String key, String value) {
    settings.put(key, value);
  }

  public void setHandler(TerminalHandler handler) {
    this.handler = handler;
  }

  public void setLogging(boolean logging) {
    this.logging = logging;
  }

  protected void log(String operation) {
    if(logging) {
      System.err.println("[" + name + "] " + operation);
    }
  }

  /** Type and settings, one per line. */
  public String getInfo() {
    StringBuilder h = new StringBuilder("Terminál: " + name);
    settings.forEach((k, v) -> h.append('\n').append(k).append(": ").append(v));
    return h.toString();
  }

  /** mobile, unikasa, actualize or lasttransaction. */
  public boolean can(String function) {
    String h = Stubs.get("terminal." + name + ".functions");
    return h != null && Arrays.asList(h.split(",")).contains(function);
  }
}
