// Stand-in for atg.nucleus.Nucleus, the platform's component registry; not the real one.
package atg.nucleus;

import atg.naming.NameResolver;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the components by their absolute names. The last Nucleus created is the global one.
 */
public class Nucleus extends GenericService implements NameResolver {

  private static Nucleus sGlobalNucleus;

  private final Map<String, Object> mComponents = new HashMap<String, Object>();

  /**
   * Creates a Nucleus and makes it the global one.
   */
  public Nucleus() {
    setAbsoluteName("/");
    sGlobalNucleus = this;
  }

  /**
   * Returns the global Nucleus, or null when none was created.
   */
  public static Nucleus getGlobalNucleus() {
    return sGlobalNucleus;
  }

  /**
   * Registers a component at the given path, naming it when it is a GenericService.
   */
  public void addComponent(String pPath, Object pComponent) {
    if (pComponent instanceof GenericService)
      ((GenericService)pComponent).setAbsoluteName(pPath);
    mComponents.put(pPath, pComponent);
  }

  /**
   * Returns the component registered at the given path, or null.
   */
  public Object resolveName(String pPath) {
    return mComponents.get(pPath);
  }
}
