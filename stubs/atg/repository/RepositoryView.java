// Stand-in for atg.repository.RepositoryView, the platform's view over an item type; not the real one.
package atg.repository;

/**
 * Runs queries over the items of one type.
 */
public interface RepositoryView {

  /** Returns the builder of queries for this view. */
  QueryBuilder getQueryBuilder();

  /** Returns the item type of the view. */
  RepositoryItemDescriptor getItemDescriptor();

  /** Returns the matches from pStart up to pEnd (exclusive), or null when there are none. */
  RepositoryItem[] executeQuery(Query pQuery, int pStart, int pEnd) throws RepositoryException;
}
