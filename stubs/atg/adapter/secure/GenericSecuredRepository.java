// Stand-in for atg.adapter.secure.GenericSecuredRepository, the platform's secured repository; not the real one.
package atg.adapter.secure;

import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Wraps a repository and applies the current user's access, which the host sets: read and write
 * access to item types, write access to items and to properties. Everything is allowed unless
 * denied.
 */
public class GenericSecuredRepository extends GenericService implements MutableRepository {

  private final MutableRepository mRepository;
  private final Map<String, SecuredItemDescriptor> mItemDescriptors = new HashMap<String, SecuredItemDescriptor>();
  private final Set<String> mUnreadableTypes = new HashSet<String>();
  private final Set<String> mDenied = new HashSet<String>();

  /**
   * Secures the given repository.
   */
  public GenericSecuredRepository(MutableRepository pRepository) {
    mRepository = pRepository;
  }

  /** Returns the repository it secures. */
  public Repository getRepository() {
    return mRepository;
  }

  /** Sets the user's read and write access to an item type. */
  public void setTypeAccess(String pType, boolean pRead, boolean pWrite) {
    set(mUnreadableTypes, pType, !pRead);
    set(mDenied, pType, !pWrite);
  }

  /** Sets the user's write access to one item. */
  public void setItemWriteAccess(String pType, String pId, boolean pWrite) {
    set(mDenied, pType + ":" + pId, !pWrite);
  }

  /** Sets the user's write access to a property of an item type. */
  public void setPropertyWriteAccess(String pType, String pProperty, boolean pWrite) {
    set(mDenied, pType + "." + pProperty, !pWrite);
  }

  private static void set(Set<String> pSet, String pKey, boolean pIn) {
    if (pIn)
      pSet.add(pKey);
    else
      pSet.remove(pKey);
  }

  /** Returns whether the user may read items of the type. */
  public boolean hasReadAccess(String pType) {
    return !mUnreadableTypes.contains(pType);
  }

  /** Returns whether the user may write items of the type, or the one item when an id is given. */
  public boolean hasWriteAccess(String pType, String pId) {
    return !mDenied.contains(pType) && (pId == null || !mDenied.contains(pType + ":" + pId));
  }

  /** Returns whether the user may write the property of items of the type. */
  public boolean hasPropertyWriteAccess(String pType, String pProperty) {
    return !mDenied.contains(pType) && !mDenied.contains(pType + "." + pProperty);
  }

  /** Returns the repository's name. */
  public String getRepositoryName() {
    return mRepository.getRepositoryName();
  }

  /** Returns the secured view of the named item type. */
  public RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException {
    SecuredItemDescriptor descriptor = mItemDescriptors.get(pName);
    if (descriptor == null) {
      descriptor = new SecuredItemDescriptor(this, mRepository.getItemDescriptor(pName));
      mItemDescriptors.put(pName, descriptor);
    }
    return descriptor;
  }

  /** Returns the names of all item types. */
  public String[] getItemDescriptorNames() {
    return mRepository.getItemDescriptorNames();
  }

  /** Returns the secured item of the type with the id, or null. */
  public RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException {
    return getItemForUpdate(pId, pDescriptorName);
  }

  /** Returns the secured item of the type with the id, or null. */
  public MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException {
    MutableRepositoryItem item = mRepository.getItemForUpdate(pId, pDescriptorName);
    return (item == null) ? null : new SecuredItem(this, item);
  }

  /** Returns the view of the secured repository. */
  public RepositoryView getView(String pDescriptorName) throws RepositoryException {
    // The view is the secured repository's inner one, so items found through it are not secured
    // items and no access is checked on them, unlike the platform's secured repository, whose
    // views are secured.
    return mRepository.getView(pDescriptorName);
  }
}
