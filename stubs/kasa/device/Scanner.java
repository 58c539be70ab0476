/*
 * Stand-in for the barcode scanner: no scanner is attached here; it reads codes from standard
 * input, one per line, and hands each to Readers.
 */
package kasa.device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Scanner {

  public static void start() {
    Thread t = new Thread(() -> {
      try(BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
        for(String line = r.readLine(); line != null; line = r.readLine()) {
          if(!line.isBlank()) {
            Readers.codeReaded(line.trim(), true);
          }
        }
      } catch(IOException e) {
        System.err.println("Scanner: " + e);
      }
    }, "Scanner");
    t.setDaemon(true);
    t.start();
  }
}
