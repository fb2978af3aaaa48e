// Stand-in for atg.core.i18n.LocaleTools, the platform's locale formatting component; not the real one.
package atg.core.i18n;

import atg.servlet.ServletUtil;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Formats and parses values in the current user's locale.
 */
public class LocaleTools {

  /**
   * Returns a helper for the current user's formatting locale.
   */
  public LocaleHelper getUserFormattingLocaleHelper() {
    return new LocaleHelper(ServletUtil.getUserLocale());
  }

  /**
   * Number and date formats of one locale.
   */
  public static class LocaleHelper {

    private final Locale mLocale;

    LocaleHelper(Locale pLocale) {
      mLocale = pLocale;
    }

    /**
     * Formats a float in the locale.
     */
    public String formatFloat(Float pValue) {
      return NumberFormat.getInstance(mLocale).format(pValue);
    }

    /**
     * Formats a double in the locale.
     */
    public String formatDouble(Double pValue) {
      return NumberFormat.getInstance(mLocale).format(pValue);
    }

    /**
     * Parses a whole string as a number in the locale.
     */
    public Number parseNumber(String pValue) throws ParseException {
      String text = pValue.trim();
      ParsePosition position = new ParsePosition(0);
      Number number = NumberFormat.getInstance(mLocale).parse(text, position);
      if (number == null || position.getIndex() != text.length())
        throw new ParseException(pValue, position.getErrorIndex() >= 0 ? position.getErrorIndex() : position.getIndex());
      return number;
    }

    /**
     * Returns the locale's date-time patterns; "shortWith4DigitYear" is the short one with a
     * four-digit year.
     */
    public Map<String, String> getDateTimePatterns() {
      String shortPattern = ((SimpleDateFormat)DateFormat.getDateTimeInstance(
        DateFormat.SHORT, DateFormat.SHORT, mLocale)).toPattern();
      Map<String, String> patterns = new HashMap<String, String>();
      patterns.put("shortWith4DigitYear", shortPattern.replaceAll("y+", "yyyy"));
      return patterns;
    }
  }
}
