package atg.remote.assetmanager.editor.service;

/**
 * The asset service's data for an asset: the parent an unsaved child is created under.
 */
public class AssetServiceInfo {

  /**
   * Null until set, which the getter reports as no parent.
   */
  private String mParentAssetURI;

  /** Returns the URI of the parent asset, or null. */
  public String getParentAssetURI() {
    return mParentAssetURI;
  }

  /** Sets the URI of the parent asset. */
  public void setParentAssetURI(String pParentAssetURI) {
    mParentAssetURI = pParentAssetURI;
  }
}
