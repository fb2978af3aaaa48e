// Stand-in for the platform's secured item type; not the real one.
package atg.adapter.secure;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.SecuredRepositoryItemDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * An item type seen through a secured repository; its properties are wrapped.
 */
public class SecuredItemDescriptor implements SecuredRepositoryItemDescriptor, RepositoryItemDescriptorContainer {

  private final GenericSecuredRepository mRepository;
  private final RepositoryItemDescriptor mItemDescriptor;
  private final Map<String, WrappedRepositoryPropertyDescriptor> mProperties =
    new HashMap<String, WrappedRepositoryPropertyDescriptor>();

  SecuredItemDescriptor(GenericSecuredRepository pRepository, RepositoryItemDescriptor pItemDescriptor) {
    mRepository = pRepository;
    mItemDescriptor = pItemDescriptor;
  }

  /** Returns the type's name. */
  public String getItemDescriptorName() {
    return mItemDescriptor.getItemDescriptorName();
  }

  /** Returns the type's display name. */
  public String getItemDescriptorDisplayName() {
    return mItemDescriptor.getItemDescriptorDisplayName();
  }

  /** Returns the secured repository. */
  public Repository getRepository() {
    return mRepository;
  }

  /** Returns the wrapped property, or null. */
  public DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName) {
    WrappedRepositoryPropertyDescriptor property = mProperties.get(pPropertyName);
    if (property == null) {
      DynamicPropertyDescriptor underlying = mItemDescriptor.getPropertyDescriptor(pPropertyName);
      if (!(underlying instanceof RepositoryPropertyDescriptor))
        return underlying;
      property = new WrappedRepositoryPropertyDescriptor(this, (RepositoryPropertyDescriptor)underlying);
      mProperties.put(pPropertyName, property);
    }
    return property;
  }

  /** Returns whether the type has the property. */
  public boolean hasProperty(String pPropertyName) {
    return mItemDescriptor.hasProperty(pPropertyName);
  }

  /** Returns the wrapped display-name property, or null. */
  public RepositoryPropertyDescriptor getDisplayNameProperty() {
    return wrapped(mItemDescriptor.getDisplayNameProperty());
  }

  /** Returns the wrapped site-membership property, or null. */
  public RepositoryPropertyDescriptor getContextMembershipProperty() {
    return wrapped(mItemDescriptor.getContextMembershipProperty());
  }

  private RepositoryPropertyDescriptor wrapped(RepositoryPropertyDescriptor pProperty) {
    return (pProperty == null) ? null : (RepositoryPropertyDescriptor)getPropertyDescriptor(pProperty.getName());
  }

  /** Returns the secured view of the parent type, or null. */
  public RepositoryItemDescriptor getParentItemDescriptor() {
    RepositoryItemDescriptor parent = (mItemDescriptor instanceof RepositoryItemDescriptorContainer) ?
      ((RepositoryItemDescriptorContainer)mItemDescriptor).getParentItemDescriptor() : null;
    return (parent == null) ? null : secured(parent);
  }

  RepositoryItemDescriptor secured(RepositoryItemDescriptor pItemDescriptor) {
    try {
      return mRepository.getItemDescriptor(pItemDescriptor.getItemDescriptorName());
    } catch (RepositoryException e) {
      return pItemDescriptor;
    }
  }
}
