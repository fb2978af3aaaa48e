// Stand-in for atg.core.util.FastContainsArrayList, the platform's list; not the real one.
package atg.core.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ArrayList.
 */
public class FastContainsArrayList extends ArrayList<Object> {

  /**
   * Creates an empty list.
   */
  public FastContainsArrayList() {
  }

  /**
   * Creates a list holding the given elements.
   */
  public FastContainsArrayList(Collection pElements) {
    super(pElements);
  }
}
