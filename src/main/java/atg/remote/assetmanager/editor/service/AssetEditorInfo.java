package atg.remote.assetmanager.editor.service;

import atg.service.asset.AssetWrapper;
import atg.web.viewmapping.ItemMapping;

import java.util.HashMap;
import java.util.Map;

/**
 * The editor's state for one open asset: the asset, where its type lives, the service data of
 * each property, and the asset service that collects messages. The host fills it.
 */
public class AssetEditorInfo {

  private AssetWrapper mAssetWrapper;
  private String mAssetContainerPath;
  private String mAssetType;
  /**
   * Final and created with the object, so never null. There is no setter, so callers change the
   * map returned by the getter directly.
   */
  private final Map<String, Object> mAssetPropertyServiceData = new HashMap<String, Object>();
  /**
   * Final, so there is one asset service per editor info; its messages collect across every
   * operation on this asset for as long as the object lives.
   */
  private final AssetService mAssetService = new AssetService();
  /**
   * Untyped; the getter's comment names AssetServiceInfo, but nothing here enforces that, so
   * callers must check before casting.
   */
  private Object mAssetServiceData;
  private ItemMapping mItemMapping;

  /** Returns the asset, or null for one not created yet. */
  public AssetWrapper getAssetWrapper() {
    return mAssetWrapper;
  }

  /** Sets the asset. */
  public void setAssetWrapper(AssetWrapper pAssetWrapper) {
    mAssetWrapper = pAssetWrapper;
  }

  /** Returns the Nucleus path of the asset's repository. */
  public String getAssetContainerPath() {
    return mAssetContainerPath;
  }

  /** Sets the Nucleus path of the asset's repository. */
  public void setAssetContainerPath(String pAssetContainerPath) {
    mAssetContainerPath = pAssetContainerPath;
  }

  /** Returns the asset's item type name. */
  public String getAssetType() {
    return mAssetType;
  }

  /** Sets the asset's item type name. */
  public void setAssetType(String pAssetType) {
    mAssetType = pAssetType;
  }

  /** Returns the property service data by property name. */
  public Map<String, Object> getAssetPropertyServiceData() {
    return mAssetPropertyServiceData;
  }

  /** Returns the asset service. */
  public AssetService getAssetService() {
    return mAssetService;
  }

  /** Returns the asset service's data for this asset (an AssetServiceInfo), or null. */
  public Object getAssetServiceData() {
    return mAssetServiceData;
  }

  /** Sets the asset service's data for this asset. */
  public void setAssetServiceData(Object pAssetServiceData) {
    mAssetServiceData = pAssetServiceData;
  }

  /** Returns the item mapping of the view, or null. */
  public ItemMapping getItemMapping() {
    return mItemMapping;
  }

  /** Sets the item mapping of the view. */
  public void setItemMapping(ItemMapping pItemMapping) {
    mItemMapping = pItemMapping;
  }
}
