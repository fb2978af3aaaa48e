// Stand-in for atg.repository.RepositoryPropertyDescriptor, the platform's repository property; not the real one.
package atg.repository;

import atg.beans.DynamicPropertyDescriptor;

import java.util.Collection;
import java.util.Map;

/**
 * A property of an item type. A reference property names the type it refers to: the type of
 * the value, or of the elements of a multi-valued one.
 */
public class RepositoryPropertyDescriptor extends DynamicPropertyDescriptor implements Cloneable {

  private RepositoryItemDescriptor mItemDescriptor;
  private RepositoryItemDescriptor mReferencedItemDescriptor;
  private boolean mCacheable = true;
  private boolean mWritable = true;

  /**
   * Creates a property; the component type is the element type of a multi-valued one.
   */
  public RepositoryPropertyDescriptor(String pName, Class pPropertyType, Class pComponentPropertyType) {
    super(pName, pPropertyType, pComponentPropertyType);
  }

  /**
   * Creates a property that shares the other's name, types and attributes.
   */
  protected RepositoryPropertyDescriptor(RepositoryPropertyDescriptor pOther) {
    super(pOther);
  }

  /** Returns a copy of the property, for a sub-type to hold. */
  public RepositoryPropertyDescriptor copy() {
    try {
      return (RepositoryPropertyDescriptor)clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Returns whether the value is a collection, a map or an array of objects. */
  public boolean isMultiValued() {
    Class type = getPropertyType();
    return Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type) ||
      (type.isArray() && !type.getComponentType().isPrimitive());
  }

  /** Returns the referenced type of a single-valued reference, else null. */
  public RepositoryItemDescriptor getPropertyItemDescriptor() {
    return isMultiValued() ? null : mReferencedItemDescriptor;
  }

  /** Returns the element type of a multi-valued reference, else null. */
  public RepositoryItemDescriptor getComponentItemDescriptor() {
    return isMultiValued() ? mReferencedItemDescriptor : null;
  }

  /** Sets the type that the property refers to. */
  public void setReferencedItemDescriptor(RepositoryItemDescriptor pReferencedItemDescriptor) {
    mReferencedItemDescriptor = pReferencedItemDescriptor;
  }

  /** Returns the type the property belongs to. */
  public RepositoryItemDescriptor getItemDescriptor() {
    return mItemDescriptor;
  }

  /** Sets the type the property belongs to. */
  public void setItemDescriptor(RepositoryItemDescriptor pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
  }

  /** Returns whether the value is cached. */
  public boolean isCacheable() {
    return mCacheable;
  }

  /** Sets whether the value is cached. */
  public void setCacheable(boolean pCacheable) {
    mCacheable = pCacheable;
  }

  /** Returns whether the property can be written. */
  public boolean isWritable() {
    return mWritable;
  }

  /** Sets whether the property can be written. */
  public void setWritable(boolean pWritable) {
    mWritable = pWritable;
  }
}
