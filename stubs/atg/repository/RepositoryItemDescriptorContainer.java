// Stand-in for atg.repository.RepositoryItemDescriptorContainer, the platform's type hierarchy; not the real one.
package atg.repository;

/**
 * An item type that may have a parent type.
 */
public interface RepositoryItemDescriptorContainer {

  /** Returns the parent type, or null. */
  RepositoryItemDescriptor getParentItemDescriptor();
}
