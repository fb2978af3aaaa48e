// Stand-in for atg.repository.Query, the platform's repository query; not the real one.
package atg.repository;

/**
 * A condition on items.
 */
public interface Query {

  /** Returns whether the item meets the condition. */
  boolean matches(RepositoryItem pItem);
}
