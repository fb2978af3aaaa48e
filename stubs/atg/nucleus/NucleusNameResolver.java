// Stand-in for atg.nucleus.NucleusNameResolver, the platform's resolver over a Nucleus; not the real one.
package atg.nucleus;

import atg.naming.NameResolver;

/**
 * Resolves names through a Nucleus.
 */
public class NucleusNameResolver implements NameResolver {

  private final Nucleus mNucleus;

  /**
   * Creates a resolver over the given Nucleus; the second Nucleus and the flag are not used here.
   */
  public NucleusNameResolver(Nucleus pNucleus, Nucleus pRoot, boolean pCreate) {
    mNucleus = pNucleus;
  }

  /**
   * Returns the component registered under the given name, or null.
   */
  public Object resolveName(String pName) {
    return mNucleus.resolveName(pName);
  }
}
