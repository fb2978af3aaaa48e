// Stand-in for the platform's view-mapping item mapping; not the real one.
package atg.web.viewmapping;

import atg.repository.tojava.runtime.RepositoryItemWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How an item type is shown: its attributes (each value wraps a view-mapping attribute item)
 * and its item views.
 */
public class ItemMapping {

  private final Map<String, RepositoryItemWrapper> mAttributes = new HashMap<String, RepositoryItemWrapper>();
  private final List<MappedItemView> mItemViews = new ArrayList<MappedItemView>();

  /**
   * Returns the attributes by name.
   */
  public Map<String, RepositoryItemWrapper> getAttributes() throws ItemMappingException {
    return mAttributes;
  }

  /**
   * Returns the item views of this mapping.
   */
  public List<MappedItemView> getItemViews() {
    return mItemViews;
  }
}
