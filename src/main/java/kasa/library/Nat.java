package kasa.library;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * User texts. No translations exist, so a text is its own key; %1..%9 are replaced by the
 * arguments.
 */
public class Nat {
  private static final Pattern ARG = Pattern.compile("%([1-9])");

  public static String x(String text, Object... args) {
    return nox(text, args);
  }

  /** Formats a text that is never translated (logs, samples). */
  public static String nox(String text, Object... args) {
    Matcher m = ARG.matcher(text);
    StringBuilder h = new StringBuilder();
    while(m.find()) {
      // Only single digits are placeholders. "%10" reads as %1 followed by "0".
      int i = m.group(1).charAt(0) - '1';
      // quoteReplacement keeps "$" and "\" in arguments literal. A placeholder with no argument
      // stays as it is, e.g. "%3" with two arguments.
      m.appendReplacement(h, Matcher.quoteReplacement(i < args.length ? String.valueOf(args[i]) : m.group()));
    }
    m.appendTail(h);
    return h.toString();
  }
}
