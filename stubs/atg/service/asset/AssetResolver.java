// Stand-in for the platform's asset resolver; not the real one.
package atg.service.asset;

/**
 * Resolves an asset URI to its asset.
 */
public interface AssetResolver {

  /**
   * Returns the asset that the URI names; AssetResolverException when there is none.
   */
  AssetWrapper resolveAsset(String pURI) throws AssetResolverException;
}
