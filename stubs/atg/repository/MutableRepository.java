// Stand-in for atg.repository.MutableRepository, the platform's writable repository; not the real one.
package atg.repository;

/**
 * A repository whose items can be written.
 */
public interface MutableRepository extends Repository {

  /** Returns the item of the type with the id, to be written. */
  MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException;
}
