// Stand-in for atg.web.viewmapping.MappedItemView, the platform's item view; not the real one.
package atg.web.viewmapping;

import java.util.HashMap;
import java.util.Map;

/**
 * One view of an item mapping, with its attributes and its property views by property name.
 */
public class MappedItemView {

  private final ItemMapping mItemMapping;
  private final Map<String, Object> mAttributes = new HashMap<String, Object>();
  private final Map<String, MappedPropertyView> mPropertyViews = new HashMap<String, MappedPropertyView>();

  /**
   * Creates a view of the given item mapping and adds it to the mapping.
   */
  public MappedItemView(ItemMapping pItemMapping) {
    mItemMapping = pItemMapping;
    pItemMapping.getItemViews().add(this);
  }

  /** Returns the view's attributes. */
  public Map<String, Object> getAttributes() {
    return mAttributes;
  }

  /** Returns the item mapping. */
  public ItemMapping getItemMapping() {
    return mItemMapping;
  }

  /** Returns the property views by property name. */
  public Map<String, MappedPropertyView> getPropertyViews() {
    return mPropertyViews;
  }
}
