// Stand-in for atg.core.util.StringUtils, the platform's string helpers; not the real one.
package atg.core.util;

/**
 * String helpers.
 */
public class StringUtils {

  /**
   * Returns whether the string is null, empty or only white space.
   */
  public static boolean isBlank(String pString) {
    return pString == null || pString.trim().isEmpty();
  }

  /**
   * Splits the string at each occurrence of the character.
   */
  public static String[] splitStringAtCharacter(String pString, char pCharacter) {
    if (pString == null)
      return null;
    return pString.split(java.util.regex.Pattern.quote(String.valueOf(pCharacter)), -1);
  }
}
