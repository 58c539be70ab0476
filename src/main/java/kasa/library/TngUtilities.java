/*
 * Static helpers that format amounts with a decimal comma and dates as day.month.year, test
 * strings for emptiness, cut strings and write timestamped lines to standard error.
 */
package kasa.library;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TngUtilities {

  /** "12,30 €" */
  public static String price(BigDecimal suma) {
    return numberToString(suma) + " €";
  }

  /** "12,30"; null gives an empty text. */
  public static String numberToString(BigDecimal n) {
    if(n == null) {
      return "";
    }
    // Rounds half up to two places and swaps the point for a comma: 12.345 gives "12,35" and 7
    // gives "7,00".
    return n.setScale(2, RoundingMode.HALF_UP).toPlainString().replace('.', ',');
  }

  /** "12.12.2026" for a date at midnight, "12.12.2026 14:05" otherwise. */
  public static String dateOrDateTimeToStr(Date date) {
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    // Only exact midnight to the second counts, so 00:00:30 still gets the time part, printed as
    // 00:00.
    boolean midnight = c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0 && c.get(Calendar.SECOND) == 0;
    return new SimpleDateFormat(midnight ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm").format(date);
  }

  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  /** Drops the first n characters. */
  public static String strCut(String s, int n) {
    // Throws StringIndexOutOfBoundsException when n is negative or exceeds the length.
    return s.substring(n);
  }

  /** Drops the last n characters. */
  public static String strCutEnd(String s, int n) {
    return s.substring(0, s.length() - n);
  }

  public static void errorLog(String message) {
    System.err.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + message);
  }
}
