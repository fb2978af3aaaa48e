// Stand-in for atg.repository.dp.DerivedPropertyDescriptor, the platform's derived property; not the real one.
package atg.repository.dp;

import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * A property whose value is the first non-null value of its underlying properties, unless the
 * item holds a value of its own for it (an override).
 */
public class DerivedPropertyDescriptor extends RepositoryPropertyDescriptor {

  private final List<RepositoryPropertyDescriptor> mUnderlying;

  /**
   * Creates a derived property over the given properties, in order.
   */
  public DerivedPropertyDescriptor(String pName, Class pPropertyType, RepositoryPropertyDescriptor... pUnderlying) {
    super(pName, pPropertyType, null);
    mUnderlying = Arrays.asList(pUnderlying);
  }

  /** Returns whether the value derives from other properties. */
  public boolean isDerived() {
    return !mUnderlying.isEmpty();
  }

  /** Returns the underlying properties. */
  public List<RepositoryPropertyDescriptor> getUnderlyingPropertyDescriptors() {
    return mUnderlying;
  }

  /** Returns the first non-null value of the underlying properties of the item. */
  public Object derive(RepositoryItem pItem) {
    for (RepositoryPropertyDescriptor underlying : mUnderlying) {
      Object value = pItem.getPropertyValue(underlying.getName());
      if (value != null)
        return value;
    }
    return null;
  }

  /** Returns whether the item's value differs from the derived one. */
  public boolean isOverridden(RepositoryItem pItem) {
    return pItem != null && !Objects.equals(pItem.getPropertyValue(getName()), derive(pItem));
  }
}
