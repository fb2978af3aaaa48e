// Stand-in for atg.repository.MutableRepositoryItem, the platform's writable item; not the real one.
package atg.repository;

/**
 * An item whose properties can be set.
 */
public interface MutableRepositoryItem extends RepositoryItem {

  /** Sets the value of a property. */
  void setPropertyValue(String pPropertyName, Object pValue);
}
