// Stand-in for the platform's secured repository item; not the real one.
package atg.adapter.secure;

import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * An item seen through a secured repository; a write without access is refused, and the
 * secured items in a value written are stored as the items they secure.
 */
public class SecuredItem implements MutableRepositoryItem {

  private final GenericSecuredRepository mRepository;
  private final MutableRepositoryItem mItem;

  SecuredItem(GenericSecuredRepository pRepository, MutableRepositoryItem pItem) {
    mRepository = pRepository;
    mItem = pItem;
  }

  /** Returns the item's id. */
  public String getRepositoryId() {
    return mItem.getRepositoryId();
  }

  /** Returns the secured view of the item's type. */
  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
    return mRepository.getItemDescriptor(mItem.getItemDescriptor().getItemDescriptorName());
  }

  /** Returns the value of a property. */
  public Object getPropertyValue(String pPropertyName) {
    return mItem.getPropertyValue(pPropertyName);
  }

  /** Sets a property; SecurityException without write access to the item or the property. */
  public void setPropertyValue(String pPropertyName, Object pValue) {
    try {
      String type = mItem.getItemDescriptor().getItemDescriptorName();
      if (!mRepository.hasWriteAccess(type, getRepositoryId()) || !mRepository.hasPropertyWriteAccess(type, pPropertyName))
        throw new SecurityException("no write access to " + type + ":" + getRepositoryId() + "." + pPropertyName);
    } catch (RepositoryException e) {
      throw new IllegalStateException(e);
    }
    mItem.setPropertyValue(pPropertyName, unwrap(pValue));
  }

  private static Object unwrap(Object pValue) {
    if (pValue instanceof SecuredItem)
      return ((SecuredItem)pValue).mItem;
    if (pValue instanceof List)
      return ((List<?>)pValue).stream().map(SecuredItem::unwrap).collect(Collectors.toCollection(ArrayList::new));
    if (pValue instanceof Set)
      return ((Set<?>)pValue).stream().map(SecuredItem::unwrap).collect(Collectors.toCollection(HashSet::new));
    return pValue;
  }

  /** Returns the secured repository. */
  public Repository getRepository() {
    return mRepository;
  }

  /** Returns the item's display name. */
  public String getItemDisplayName() {
    return mItem.getItemDisplayName();
  }

  /** Returns whether the item has not been added yet. */
  public boolean isTransient() {
    return mItem.isTransient();
  }

  /** A secured item equals another view of the same item, and the item it secures. */
  public boolean equals(Object pOther) {
    return mItem.equals((pOther instanceof SecuredItem) ? ((SecuredItem)pOther).mItem : pOther);
  }

  public int hashCode() {
    return mItem.hashCode();
  }

  public String toString() {
    return mItem.toString();
  }
}
