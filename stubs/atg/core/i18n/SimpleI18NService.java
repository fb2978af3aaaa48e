// Stand-in for atg.core.i18n.SimpleI18NService, the platform's message lookup; not the real one.
package atg.core.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Looks up messages in one resource bundle.
 */
public class SimpleI18NService {

  private final String mBundleName;

  private SimpleI18NService(String pBundleName) {
    mBundleName = pBundleName;
  }

  /**
   * Returns the service for the named bundle.
   */
  public static SimpleI18NService getInstance(String pBundleName) {
    return new SimpleI18NService(pBundleName);
  }

  /**
   * Returns the message for the key in the locale, or the key itself where the bundle lacks it;
   * MissingResourceException where the bundle is missing.
   */
  public String format(String pKey, Locale pLocale) {
    ResourceBundle bundle = ResourceBundle.getBundle(mBundleName, pLocale);
    return bundle.containsKey(pKey) ? bundle.getString(pKey) : pKey;
  }
}
