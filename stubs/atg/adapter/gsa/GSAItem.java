// Stand-in for atg.adapter.gsa.GSAItem, the platform's SQL repository item, kept in memory; not the real one.
package atg.adapter.gsa;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.dp.DerivedPropertyDescriptor;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An item: its type, id and property values. An unset multi-valued property reads as an empty
 * collection, map or array.
 */
public class GSAItem implements MutableRepositoryItem {

  private final GSAItemDescriptor mItemDescriptor;
  private final String mId;
  private final Map<String, Object> mValues = new HashMap<String, Object>();
  private boolean mTransient = true;

  GSAItem(GSAItemDescriptor pItemDescriptor, String pId) {
    mItemDescriptor = pItemDescriptor;
    mId = pId;
  }

  /** Returns the item's id. */
  public String getRepositoryId() {
    return mId;
  }

  /** Returns the item's type. */
  public GSAItemDescriptor getItemDescriptor() {
    return mItemDescriptor;
  }

  /** Returns the repository. */
  public Repository getRepository() {
    return mItemDescriptor.getRepository();
  }

  /** Returns whether the item has not been added yet. */
  public boolean isTransient() {
    return mTransient;
  }

  void setTransient(boolean pTransient) {
    mTransient = pTransient;
  }

  /** Returns the value of a property. */
  public Object getPropertyValue(String pPropertyName) {
    Object value = mValues.get(pPropertyName);
    DynamicPropertyDescriptor desc = mItemDescriptor.getPropertyDescriptor(pPropertyName);
    if (value == null && desc instanceof DerivedPropertyDescriptor)
      return ((DerivedPropertyDescriptor)desc).derive(this);
    if (value == null && desc instanceof RepositoryPropertyDescriptor && ((RepositoryPropertyDescriptor)desc).isMultiValued()) {
      Class type = desc.getPropertyType();
      if (type.isArray())
        value = Array.newInstance(type.getComponentType(), 0);
      else if (Set.class.isAssignableFrom(type))
        value = new HashSet<Object>();
      else if (List.class.isAssignableFrom(type))
        value = new ArrayList<Object>();
      else
        value = new HashMap<Object, Object>();
      mValues.put(pPropertyName, value);
    }
    return value;
  }

  /** Sets the value of a property; IllegalArgumentException for a property the type lacks. */
  public void setPropertyValue(String pPropertyName, Object pValue) {
    if (!mItemDescriptor.hasProperty(pPropertyName))
      throw new IllegalArgumentException("no property " + pPropertyName + " in " + mItemDescriptor.getItemDescriptorName());
    mValues.put(pPropertyName, pValue);
  }

  /** Returns the value of the type's display-name property, else the id. */
  public String getItemDisplayName() {
    String property = mItemDescriptor.getItemDisplayNameProperty();
    Object name = (property != null) ? getPropertyValue(property) : null;
    return (name != null) ? name.toString() : mId;
  }

  public String toString() {
    return mItemDescriptor.getItemDescriptorName() + ":" + mId;
  }
}
