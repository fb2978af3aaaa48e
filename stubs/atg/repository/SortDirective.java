// Stand-in for atg.repository.SortDirective, the platform's sort order; not the real one.
package atg.repository;

/**
 * Sorts items by one property, ascending.
 */
public class SortDirective {

  private final String mPropertyName;

  /**
   * Sorts by the named property.
   */
  public SortDirective(String pPropertyName) {
    mPropertyName = pPropertyName;
  }

  /** Returns the property sorted by. */
  public String getPropertyName() {
    return mPropertyName;
  }
}
