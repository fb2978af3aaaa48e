// Stand-in for atg.repository.Repository, the platform's repository; not the real one.
package atg.repository;

/**
 * A store of items of named types.
 */
public interface Repository {

  /** Returns the repository's name. */
  String getRepositoryName();

  /** Returns the named item type; RepositoryException when there is none. */
  RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException;

  /** Returns the names of all item types. */
  String[] getItemDescriptorNames();

  /** Returns the item of the type with the id, or null. */
  RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException;

  /** Returns the view over the items of a type. */
  RepositoryView getView(String pDescriptorName) throws RepositoryException;
}
