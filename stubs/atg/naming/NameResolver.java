// Stand-in for atg.naming.NameResolver, the platform's name lookup; not the real one.
package atg.naming;

/**
 * Resolves a component name to the component.
 */
public interface NameResolver {

  /**
   * Returns the component registered under the given name, or null.
   */
  Object resolveName(String pName);
}
