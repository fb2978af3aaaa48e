// Stand-in for atg.servlet.DynamoHttpServletRequest, the platform's request; not the real one.
package atg.servlet;

import atg.nucleus.Nucleus;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request that also resolves component names through the global Nucleus.
 */
public class DynamoHttpServletRequest extends HttpServletRequestWrapper {

  /**
   * Wraps the given request.
   */
  public DynamoHttpServletRequest(HttpServletRequest pRequest) {
    super(pRequest);
  }

  /**
   * Returns the component registered at the given path, or null.
   */
  public Object resolveName(String pName) {
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    return (nucleus == null) ? null : nucleus.resolveName(pName);
  }
}
