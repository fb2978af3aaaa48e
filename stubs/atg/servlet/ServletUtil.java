// Stand-in for atg.servlet.ServletUtil, the platform's request helpers; not the real one.
package atg.servlet;

import java.util.Locale;

/**
 * Keeps the request that the current thread serves.
 */
public class ServletUtil {

  private static final ThreadLocal<DynamoHttpServletRequest> sCurrentRequest =
    new ThreadLocal<DynamoHttpServletRequest>();

  /**
   * Returns the current thread's request, or null.
   */
  public static DynamoHttpServletRequest getCurrentRequest() {
    return sCurrentRequest.get();
  }

  /**
   * Sets the current thread's request; the host calls it.
   */
  public static void setCurrentRequest(DynamoHttpServletRequest pRequest) {
    sCurrentRequest.set(pRequest);
  }

  /**
   * Returns the current request's locale, else the default locale.
   */
  public static Locale getUserLocale() {
    DynamoHttpServletRequest request = getCurrentRequest();
    return (request != null) ? request.getLocale() : Locale.getDefault();
  }
}
