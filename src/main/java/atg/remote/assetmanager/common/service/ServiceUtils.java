package atg.remote.assetmanager.common.service;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.secure.WrappedRepositoryPropertyDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.SecuredRepositoryItemDescriptor;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;
import atg.service.asset.AssetWrapper;
import atg.web.viewmapping.ItemMapping;
import atg.web.viewmapping.MappedItemView;
import atg.web.viewmapping.MappedPropertyView;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.TransactionManager;

/**
 * Lookups the asset editor's services share: item types by repository path, property names
 * and flags, and seeing through the secured repository's wrappers.
 */
public class ServiceUtils {

  /** The property attribute that marks a property required in the editor. */
  public static final String REQUIRED_ATTR = "required";
  /** The property attribute naming the item type whose ids a string property holds. */
  public static final String STRING_ID_TYPE_ATTR = "uiStringIdType";

  /**
   * Returns the item type of the repository at the path; RepositoryException when either is unknown.
   */
  public static RepositoryItemDescriptor getItemDescriptor(String pRepositoryPath, String pType)
    throws RepositoryException {
    return getItemDescriptor(pRepositoryPath, pType, true);
  }

  /**
   * Returns the item type of the repository at the path; when either is unknown, throws
   * RepositoryException if pThrow is set, else returns null.
   */
  public static RepositoryItemDescriptor getItemDescriptor(String pRepositoryPath, String pType, boolean pThrow)
    throws RepositoryException {
    // Without a global Nucleus, the path is treated like one that names no repository.
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    Object repository = (nucleus == null) ? null : nucleus.resolveName(pRepositoryPath);
    try {
      // A component at the path that is not a repository is reported the same way as a missing
      // one: thrown or null, as pThrow says.
      if (!(repository instanceof Repository))
        throw new RepositoryException("no repository at " + pRepositoryPath);
      return ((Repository)repository).getItemDescriptor(pType);
    } catch (RepositoryException e) {
      if (pThrow)
        throw e;
      return null;
    }
  }

  /** Returns the display name of a property. */
  public static String getPropertyDisplayName(DynamicPropertyDescriptor pDesc) {
    return pDesc.getDisplayName();
  }

  /** Returns the display name of a property of a type, or null for an unknown property. */
  public static String getPropertyDisplayName(String pRepositoryPath, String pType, String pPropertyName)
    throws RepositoryException {
    // Throws when the repository or type is unknown; returns null only for an unknown property.
    DynamicPropertyDescriptor desc = getItemDescriptor(pRepositoryPath, pType).getPropertyDescriptor(pPropertyName);
    return (desc == null) ? null : getPropertyDisplayName(desc);
  }

  /** Returns whether the property's "required" attribute marks it required in the editor. */
  public static boolean isPropertyUIRequired(DynamicPropertyDescriptor pDesc) {
    // String.valueOf makes a missing attribute "null", so both Boolean.TRUE and "true" count.
    return "true".equals(String.valueOf(pDesc.getValue(REQUIRED_ATTR)));
  }

  /** Returns whether a property view of the item mapping marks the property required. */
  public static boolean isPropertyRequiredInViewMapping(ItemMapping pItemMapping, String pPropertyName) {
    if (pItemMapping == null)
      return false;
    for (MappedItemView view : pItemMapping.getItemViews()) {
      MappedPropertyView propertyView = view.getPropertyViews().get(pPropertyName);
      // The view attribute must be the string "true"; Boolean.TRUE does not match here. A mark in
      // any item view of the mapping counts.
      if (propertyView != null && "true".equals(propertyView.getAttributes().get(REQUIRED_ATTR)))
        return true;
    }
    return false;
  }

  /**
   * Returns whether the property refers from a type of a non-versioned repository to a type of
   * a versioned one.
   */
  public static boolean isNonVersionedToVersionedReference(RepositoryItemDescriptor pItemDesc,
    DynamicPropertyDescriptor pPropDesc) {
    if (!(pPropDesc instanceof RepositoryPropertyDescriptor))
      return false;
    RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor)pPropDesc;
    // A multi-valued property refers to its component type, a single one to its property type. A
    // property that is not a reference gives null, and so false.
    RepositoryItemDescriptor refDesc = rpd.isMultiValued() ? rpd.getComponentItemDescriptor() : rpd.getPropertyItemDescriptor();
    return refDesc != null && !isVersioned(pItemDesc) && isVersioned(refDesc);
  }

  private static boolean isVersioned(RepositoryItemDescriptor pItemDesc) {
    GSAItemDescriptor gsaDesc = getUnwrappedGSAItemDescriptor(pItemDesc);
    // The cast relies on an in-memory SQL type always belonging to a GSARepository.
    return gsaDesc != null && ((GSARepository)gsaDesc.getRepository()).isVersioned();
  }

  /**
   * Returns the names of the types that descend from the given type in its repository, with
   * the type itself first when pIncludeSelf is set.
   */
  public static List<String> getSubTypes(RepositoryItemDescriptor pItemDesc, boolean pIncludeSelf)
    throws RepositoryException {
    List<String> subTypes = new ArrayList<String>();
    String name = pItemDesc.getItemDescriptorName();
    if (pIncludeSelf)
      subTypes.add(name);
    Repository repository = pItemDesc.getRepository();
    // The names follow the repository's own order. With bundle's parent being product,
    // getSubTypes(product, true) gives product, bundle.
    for (String candidate : repository.getItemDescriptorNames()) {
      RepositoryItemDescriptor ancestor = repository.getItemDescriptor(candidate);
      // The walk starts at the candidate's parent, so a type never counts as its own descendant. A
      // match at any depth counts.
      while (ancestor instanceof RepositoryItemDescriptorContainer) {
        ancestor = ((RepositoryItemDescriptorContainer)ancestor).getParentItemDescriptor();
        if (ancestor != null && ancestor.getItemDescriptorName().equals(name)) {
          subTypes.add(candidate);
          break;
        }
      }
    }
    return subTypes;
  }

  /** Returns the name of the module whose web application serves the view: its context root. */
  public static String getViewMappedModuleName(String pContextRoot, String pUri) {
    if (pContextRoot == null)
      return null;
    // "/ExampleEditor" gives "ExampleEditor"; a root without a leading slash is returned as it is.
    return pContextRoot.startsWith("/") ? pContextRoot.substring(1) : pContextRoot;
  }

  /** Returns the view class of a view component: the last part of its Nucleus path. */
  public static String getViewMappedViewClass(String pViewComponent) {
    if (pViewComponent == null)
      return null;
    // "/example/views/priceEditor" gives "priceEditor"; a name without a slash is returned whole.
    return pViewComponent.substring(pViewComponent.lastIndexOf('/') + 1);
  }

  /** Returns the type behind a secured type, or null where it is not an in-memory SQL type. */
  public static GSAItemDescriptor getUnwrappedGSAItemDescriptor(RepositoryItemDescriptor pItemDesc) {
    if (pItemDesc instanceof SecuredRepositoryItemDescriptor) {
      try {
        // Relies on a secured type always belonging to a GenericSecuredRepository. A type the
        // underlying repository does not know gives null.
        pItemDesc = ((GenericSecuredRepository)pItemDesc.getRepository()).getRepository()
          .getItemDescriptor(pItemDesc.getItemDescriptorName());
      } catch (RepositoryException e) {
        return null;
      }
    }
    return (pItemDesc instanceof GSAItemDescriptor) ? (GSAItemDescriptor)pItemDesc : null;
  }

  /** Returns the property behind a secured property, or null where it is not an SQL property. */
  public static GSAPropertyDescriptor getUnwrappedGSAPropertyDescriptor(DynamicPropertyDescriptor pDesc) {
    DynamicPropertyDescriptor desc = unwrap(pDesc);
    return (desc instanceof GSAPropertyDescriptor) ? (GSAPropertyDescriptor)desc : null;
  }

  /** Returns the property behind a secured property, or null where it is not a derived one. */
  public static DerivedPropertyDescriptor getUnwrappedDerivedPropertyDescriptor(DynamicPropertyDescriptor pDesc) {
    DynamicPropertyDescriptor desc = unwrap(pDesc);
    return (desc instanceof DerivedPropertyDescriptor) ? (DerivedPropertyDescriptor)desc : null;
  }

  private static DynamicPropertyDescriptor unwrap(DynamicPropertyDescriptor pDesc) {
    return (pDesc instanceof WrappedRepositoryPropertyDescriptor) ?
      ((WrappedRepositoryPropertyDescriptor)pDesc).getRepositoryPropertyDescriptor() : pDesc;
  }

  /** Returns the item behind a secured item, or the item itself. */
  public static RepositoryItem getUnwrappedRepositoryItem(RepositoryItem pItem) throws RepositoryException {
    if (pItem == null || !(pItem.getRepository() instanceof GenericSecuredRepository))
      return pItem;
    // The item is reloaded from the underlying repository by id and type, so the result is null if
    // it no longer exists there.
    return ((GenericSecuredRepository)pItem.getRepository()).getRepository().getItem(pItem.getRepositoryId(),
      pItem.getItemDescriptor().getItemDescriptorName());
  }

  /** Returns the value at a dotted path of properties, or null where the path breaks off. */
  public static Object getPropertyValue(RepositoryItem pItem, String pPath) {
    Object value = pItem;
    // Splits on literal dots: "thumbnail.name" on p1 gives "Shoe photo". A null or a non-item part
    // way along gives null.
    for (String name : pPath.split("\\.")) {
      if (!(value instanceof RepositoryItem))
        return null;
      value = ((RepositoryItem)value).getPropertyValue(name);
    }
    return value;
  }

  /** Returns the display name of the item a string-id value of the item's property names. */
  public static Object convertStringIdPropertyValueToDisplayName(Object pValue, RepositoryItem pItem,
    String pPropertyName) throws RepositoryException {
    DynamicPropertyDescriptor desc = pItem.getItemDescriptor().getPropertyDescriptor(pPropertyName);
    return (desc == null) ? pValue : convertStringIdPropertyValueToDisplayName(pValue, desc);
  }

  /**
   * Returns the display name of the item that a string-id value names: the property's
   * "uiStringIdType" attribute gives the type, in the property's repository. Other values, and
   * ids of no item, are returned as they are.
   */
  public static Object convertStringIdPropertyValueToDisplayName(Object pValue, DynamicPropertyDescriptor pDesc)
    throws RepositoryException {
    Object type = pDesc.getValue(STRING_ID_TYPE_ATTR);
    // Only a string value of a repository property that carries the attribute is converted.
    if (type == null || !(pValue instanceof String) || !(pDesc instanceof RepositoryPropertyDescriptor))
      return pValue;
    Repository repository = ((RepositoryPropertyDescriptor)pDesc).getItemDescriptor().getRepository();
    // The id is looked up in the type the attribute names. With the attribute "product", the value
    // "p2" gives "Road Shoe".
    RepositoryItem item = repository.getItem((String)pValue, type.toString());
    return (item == null) ? pValue : item.getItemDisplayName();
  }

  /** Returns the asset that the URI names. */
  public static AssetWrapper getAsset(String pURI) throws AssetResolverException {
    return AssetUtils.getAssetResolver().resolveAsset(pURI);
  }

  /** Returns the repository item of an asset, or null. */
  public static RepositoryItem getAssetRepositoryItem(AssetWrapper pAsset) {
    return (pAsset != null && pAsset.getAsset() instanceof RepositoryItem) ? (RepositoryItem)pAsset.getAsset() : null;
  }

  /** Returns the transaction manager of the repository behind any secured wrapper, or null. */
  public static TransactionManager getRepositoryTransactionManager(Repository pRepository) {
    // Unwraps one secured layer only.
    if (pRepository instanceof GenericSecuredRepository)
      pRepository = ((GenericSecuredRepository)pRepository).getRepository();
    return (pRepository instanceof GSARepository) ? ((GSARepository)pRepository).getTransactionManager() : null;
  }
}
