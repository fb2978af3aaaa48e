// Stand-in for atg.service.asset.AssetResolverException, the platform's asset lookup failure; not the real one.
package atg.service.asset;

/**
 * An asset URI could not be made or resolved.
 */
public class AssetResolverException extends Exception {

  /**
   * Creates the exception with its message.
   */
  public AssetResolverException(String pMessage) {
    super(pMessage);
  }
}
