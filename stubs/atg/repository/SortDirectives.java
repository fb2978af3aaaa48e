// Stand-in for atg.repository.SortDirectives, the platform's sort orders; not the real one.
package atg.repository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts items by several properties in turn.
 */
public class SortDirectives {

  private final List<SortDirective> mDirectives = new ArrayList<SortDirective>();

  /** Adds a directive after those already there. */
  public void addDirective(SortDirective pDirective) {
    mDirectives.add(pDirective);
  }

  /**
   * Returns a comparator of items by the directives; nulls sort first.
   */
  public Comparator<RepositoryItem> getComparator() {
    Comparator<RepositoryItem> comparator = (pA, pB) -> 0;
    for (SortDirective directive : mDirectives) {
      String name = directive.getPropertyName();
      comparator = comparator.thenComparing(pItem -> (Comparable)pItem.getPropertyValue(name),
        Comparator.nullsFirst(Comparator.naturalOrder()));
    }
    return comparator;
  }
}
