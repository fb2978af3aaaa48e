package atg.remote.assetmanager;

import atg.servlet.DynamoHttpServletRequest;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The asset editor's messages, in the request's locale. A key the bundle lacks is returned as
 * it is.
 */
public class AssetManagerResources {

  /** The name of the editor's resource bundle. */
  public static final String BUNDLE_NAME = "atg.remote.assetmanager.AssetManagerResources";

  /**
   * Returns the message of the key.
   */
  public static String format(String pKey, DynamoHttpServletRequest pRequest) {
    return format(pKey, new Object[0], pRequest);
  }

  /**
   * Returns the message of the key with its argument filled in.
   */
  public static String format(String pKey, Object pArg, DynamoHttpServletRequest pRequest) {
    return format(pKey, new Object[] { pArg }, pRequest);
  }

  /**
   * Returns the message of the key with its three arguments filled in.
   */
  public static String format(String pKey, Object pArg1, Object pArg2, Object pArg3,
    DynamoHttpServletRequest pRequest) {
    return format(pKey, new Object[] { pArg1, pArg2, pArg3 }, pRequest);
  }

  private static String format(String pKey, Object[] pArgs, DynamoHttpServletRequest pRequest) {
    // Falls back to the JVM default locale when there is no request, or when the request has no
    // locale.
    Locale locale = (pRequest != null && pRequest.getLocale() != null) ? pRequest.getLocale() : Locale.getDefault();
    ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
    // A missing key returns the key itself rather than throwing.
    if (!bundle.containsKey(pKey))
      return pKey;
    String pattern = bundle.getString(pKey);
    // Without arguments, the pattern is returned raw, so doubled quotes and braces are not
    // processed. With arguments, numbers follow the locale: 1000 is "1.000" in German.
    return (pArgs.length == 0) ? pattern : new MessageFormat(pattern, locale).format(pArgs);
  }
}
