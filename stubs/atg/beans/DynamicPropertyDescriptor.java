// Stand-in for atg.beans.DynamicPropertyDescriptor, the platform's property descriptor; not the real one.
package atg.beans;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes a property: its name, display name, type, element type and named attributes.
 */
public class DynamicPropertyDescriptor {

  private final String mName;
  private final Class mPropertyType;
  private final Class mComponentPropertyType;
  private String mDisplayName;
  private final Map<String, Object> mAttributes;

  /**
   * Creates a descriptor; the component type is the element type of a collection, else null.
   */
  public DynamicPropertyDescriptor(String pName, Class pPropertyType, Class pComponentPropertyType) {
    mName = pName;
    mPropertyType = pPropertyType;
    mComponentPropertyType = pComponentPropertyType;
    mAttributes = new HashMap<String, Object>();
  }

  /**
   * Creates a descriptor that shares the other's name, types and attributes.
   */
  protected DynamicPropertyDescriptor(DynamicPropertyDescriptor pOther) {
    mName = pOther.mName;
    mPropertyType = pOther.mPropertyType;
    mComponentPropertyType = pOther.mComponentPropertyType;
    mDisplayName = pOther.mDisplayName;
    mAttributes = pOther.mAttributes;
  }

  /** Returns the property name. */
  public String getName() {
    return mName;
  }

  /** Returns the display name, else the name. */
  public String getDisplayName() {
    return (mDisplayName != null) ? mDisplayName : mName;
  }

  /** Sets the display name. */
  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }

  /** Returns the property's type. */
  public Class getPropertyType() {
    return mPropertyType;
  }

  /** Returns the element type of a collection property, else null. */
  public Class getComponentPropertyType() {
    return mComponentPropertyType;
  }

  /** Returns the named attribute, or null. */
  public Object getValue(String pAttributeName) {
    return mAttributes.get(pAttributeName);
  }

  /** Sets the named attribute. */
  public void setValue(String pAttributeName, Object pValue) {
    mAttributes.put(pAttributeName, pValue);
  }
}
