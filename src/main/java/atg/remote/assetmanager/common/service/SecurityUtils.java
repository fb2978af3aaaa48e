package atg.remote.assetmanager.common.service;

import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.secure.WrappedRepositoryPropertyDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.service.asset.AssetWrapper;

/**
 * What the current user may see and change: by the secured repository's access, and by the
 * properties' own attributes. Nothing null is read-only.
 */
public class SecurityUtils {

  /** The property attribute that marks a property read-only in the editor. */
  public static final String READ_ONLY_ATTR = "uiReadOnly";

  /** Returns whether the user may not read items of the type. */
  public static boolean isInvisibleType(RepositoryItemDescriptor pItemDesc) {
    GenericSecuredRepository secured = secured(pItemDesc);
    // Types outside a secured repository are always readable.
    return secured != null && !secured.hasReadAccess(pItemDesc.getItemDescriptorName());
  }

  /** Returns whether the user may not write items of the type. */
  public static boolean isReadonlyType(RepositoryItemDescriptor pItemDesc) {
    GenericSecuredRepository secured = secured(pItemDesc);
    // A null id asks for write access to the type as a whole, not to one item.
    return secured != null && !secured.hasWriteAccess(pItemDesc.getItemDescriptorName(), null);
  }

  /** Returns whether the user may not write the item. */
  public static boolean isReadonlyItem(RepositoryItem pItem) {
    // A null item, or one outside a secured repository, counts as writable.
    if (pItem == null || !(pItem.getRepository() instanceof GenericSecuredRepository))
      return false;
    try {
      return !((GenericSecuredRepository)pItem.getRepository()).hasWriteAccess(
        pItem.getItemDescriptor().getItemDescriptorName(), pItem.getRepositoryId());
    } catch (RepositoryException e) {
      // An item whose access cannot be checked counts as read-only.
      return true;
    }
  }

  /** Returns whether the user may not write the asset. */
  public static boolean isReadonlyAsset(AssetWrapper pAsset) {
    return pAsset != null && pAsset.getAsset() instanceof RepositoryItem && isReadonlyItem((RepositoryItem)pAsset.getAsset());
  }

  /** Returns whether the user may not write the property of the asset. */
  public static boolean isReadonlyPropertyBySecurityOnly(AssetWrapper pAsset, String pPropertyName) {
    if (pAsset == null || !(pAsset.getAsset() instanceof RepositoryItem))
      return false;
    RepositoryItem item = (RepositoryItem)pAsset.getAsset();
    try {
      // The item's own access is checked first, then the property's access on its type.
      return isReadonlyItem(item) || isReadonlyPropertyBySecurityOnly(item.getItemDescriptor(), pPropertyName);
    } catch (RepositoryException e) {
      return true;
    }
  }

  /** Returns whether the user may not write the property of items of the type. */
  public static boolean isReadonlyPropertyBySecurityOnly(RepositoryItemDescriptor pItemDesc, String pPropertyName) {
    GenericSecuredRepository secured = secured(pItemDesc);
    return secured != null && !secured.hasPropertyWriteAccess(pItemDesc.getItemDescriptorName(), pPropertyName);
  }

  /**
   * Returns whether the property of the type is not writable, or its "uiReadOnly" attribute
   * marks it read-only.
   */
  public static boolean isReadonlyPropertyByAttributesOnly(RepositoryItemDescriptor pItemDesc, String pPropertyName) {
    DynamicPropertyDescriptor desc = (pItemDesc == null) ? null : pItemDesc.getPropertyDescriptor(pPropertyName);
    // The secured wrapper is looked through so that the underlying property's writable flag and
    // attributes are read.
    if (desc instanceof WrappedRepositoryPropertyDescriptor)
      desc = ((WrappedRepositoryPropertyDescriptor)desc).getRepositoryPropertyDescriptor();
    if (desc == null)
      return false;
    return (desc instanceof RepositoryPropertyDescriptor && !((RepositoryPropertyDescriptor)desc).isWritable()) ||
      "true".equals(String.valueOf(desc.getValue(READ_ONLY_ATTR)));
  }

  private static GenericSecuredRepository secured(RepositoryItemDescriptor pItemDesc) {
    return (pItemDesc != null && pItemDesc.getRepository() instanceof GenericSecuredRepository) ?
      (GenericSecuredRepository)pItemDesc.getRepository() : null;
  }
}
