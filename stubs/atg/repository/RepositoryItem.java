// Stand-in for atg.repository.RepositoryItem, the platform's repository item; not the real one.
package atg.repository;

/**
 * One item of a repository.
 */
public interface RepositoryItem {

  /** Returns the item's id. */
  String getRepositoryId();

  /** Returns the item's type. */
  RepositoryItemDescriptor getItemDescriptor() throws RepositoryException;

  /** Returns the value of a property. */
  Object getPropertyValue(String pPropertyName);

  /** Returns the repository the item belongs to. */
  Repository getRepository();

  /** Returns the item's display name. */
  String getItemDisplayName();

  /** Returns whether the item has not been added to its repository yet. */
  boolean isTransient();
}
