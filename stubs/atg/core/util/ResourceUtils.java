// Stand-in for atg.core.util.ResourceUtils, the platform's bundle loader; not the real one.
package atg.core.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Loads resource bundles.
 */
public class ResourceUtils {

  /**
   * Returns the named bundle for the locale; MissingResourceException where there is none.
   */
  public static ResourceBundle getBundle(String pName, Locale pLocale) {
    return ResourceBundle.getBundle(pName, pLocale);
  }
}
