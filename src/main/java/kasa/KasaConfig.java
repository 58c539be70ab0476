/*
 * Copies the values of the settings tree into final fields once, when the object is built, so the
 * rest of the program reads them without going back to the tree.
 */
package kasa;

import java.math.BigDecimal;

import kasa.library.TngPrmTree;
import kasa.library.TngUtilities;

/** The settings that the program reads. */
public class KasaConfig {
  public final String sklad;
  public final String censkup;
  public final String tovskupMobil;
  public final BigDecimal minDoplatokTalosZlava;
  public final String servisHeslo;
  public final String exportDir;

  KasaConfig(TngPrmTree params) {
    sklad = params.getString("Sklad");
    censkup = params.getString("Censkup");
    tovskupMobil = params.getString("TovskupMobil");
    String h = params.getString("MinDoplatokTalosZlava");
    // A value that TngUtilities.isEmpty accepts gives null. Any other value must parse as a
    // BigDecimal, or the constructor throws NumberFormatException.
    minDoplatokTalosZlava = TngUtilities.isEmpty(h) ? null : new BigDecimal(h);
    servisHeslo = params.getString("ServisHeslo");
    exportDir = params.getString("ExportDir");
  }
}
