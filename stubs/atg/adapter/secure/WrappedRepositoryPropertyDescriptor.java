// Stand-in for atg.adapter.secure.WrappedRepositoryPropertyDescriptor, the platform's secured property; not the real one.
package atg.adapter.secure;

import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

/**
 * A property seen through a secured repository: the types it belongs and refers to are the
 * secured ones, and it is writable only with the user's write access.
 */
public class WrappedRepositoryPropertyDescriptor extends RepositoryPropertyDescriptor {

  private final SecuredItemDescriptor mSecuredItemDescriptor;
  private final RepositoryPropertyDescriptor mProperty;

  WrappedRepositoryPropertyDescriptor(SecuredItemDescriptor pItemDescriptor, RepositoryPropertyDescriptor pProperty) {
    super(pProperty);
    mSecuredItemDescriptor = pItemDescriptor;
    mProperty = pProperty;
  }

  /** Returns the property it wraps. */
  public RepositoryPropertyDescriptor getRepositoryPropertyDescriptor() {
    return mProperty;
  }

  /** Returns the secured type the property belongs to. */
  public RepositoryItemDescriptor getItemDescriptor() {
    return mSecuredItemDescriptor;
  }

  /** Returns the secured referenced type of a single-valued reference, else null. */
  public RepositoryItemDescriptor getPropertyItemDescriptor() {
    RepositoryItemDescriptor type = mProperty.getPropertyItemDescriptor();
    return (type == null) ? null : mSecuredItemDescriptor.secured(type);
  }

  /** Returns the secured element type of a multi-valued reference, else null. */
  public RepositoryItemDescriptor getComponentItemDescriptor() {
    RepositoryItemDescriptor type = mProperty.getComponentItemDescriptor();
    return (type == null) ? null : mSecuredItemDescriptor.secured(type);
  }

  /** Returns whether the value is cached. */
  public boolean isCacheable() {
    return mProperty.isCacheable();
  }

  /** Returns whether the property is writable, and the user may write it. */
  public boolean isWritable() {
    return mProperty.isWritable() &&
      ((GenericSecuredRepository)mSecuredItemDescriptor.getRepository()).hasPropertyWriteAccess(
        mSecuredItemDescriptor.getItemDescriptorName(), getName());
  }
}
