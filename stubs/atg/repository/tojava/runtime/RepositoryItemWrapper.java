// Stand-in for atg.repository.tojava.runtime.RepositoryItemWrapper, the platform's item bean; not the real one.
package atg.repository.tojava.runtime;

import atg.repository.RepositoryItem;

/**
 * A bean over a repository item.
 */
public class RepositoryItemWrapper {

  private final RepositoryItem mItem;

  /**
   * Wraps the given item.
   */
  public RepositoryItemWrapper(RepositoryItem pItem) {
    mItem = pItem;
  }

  /** Returns the item's property value. */
  public Object getPropertyValue(String pPropertyName) {
    return mItem.getPropertyValue(pPropertyName);
  }
}
