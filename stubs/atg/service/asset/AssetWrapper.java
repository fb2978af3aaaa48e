// Stand-in for atg.service.asset.AssetWrapper, the platform's asset holder; not the real one.
package atg.service.asset;

/**
 * Holds one asset.
 */
public class AssetWrapper {

  private final Object mAsset;

  /**
   * Wraps the given asset.
   */
  public AssetWrapper(Object pAsset) {
    mAsset = pAsset;
  }

  /** Returns the asset. */
  public Object getAsset() {
    return mAsset;
  }
}
