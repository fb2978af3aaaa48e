// Stand-in for atg.adapter.gsa.GSAItemDescriptor, the platform's SQL item type, kept in memory; not the real one.
package atg.adapter.gsa;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An item type with its own properties and those of its parent type.
 */
public class GSAItemDescriptor implements RepositoryItemDescriptor, RepositoryItemDescriptorContainer {

  private final GSARepository mRepository;
  private final String mName;
  private final GSAItemDescriptor mParent;
  private final Map<String, RepositoryPropertyDescriptor> mProperties = new LinkedHashMap<String, RepositoryPropertyDescriptor>();
  private String mDisplayName;
  private String mDisplayNameProperty;
  private String mLastModifiedProperty;
  private String mContextMembershipProperty;

  GSAItemDescriptor(GSARepository pRepository, String pName, GSAItemDescriptor pParent) {
    mRepository = pRepository;
    mName = pName;
    mParent = pParent;
  }

  /** Adds a property to the type. */
  public <T extends RepositoryPropertyDescriptor> T addPropertyDescriptor(T pProperty) {
    pProperty.setItemDescriptor(this);
    mProperties.put(pProperty.getName(), pProperty);
    return pProperty;
  }

  /** Returns the type's name. */
  public String getItemDescriptorName() {
    return mName;
  }

  /** Returns the display name, else the name. */
  public String getItemDescriptorDisplayName() {
    return (mDisplayName != null) ? mDisplayName : mName;
  }

  /** Sets the display name. */
  public void setItemDescriptorDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }

  /** Returns the repository. */
  public Repository getRepository() {
    return mRepository;
  }

  /** Returns the parent type, or null. */
  public RepositoryItemDescriptor getParentItemDescriptor() {
    return mParent;
  }

  /** Returns the named property, own or a copy of the parent type's, or null. */
  public DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName) {
    RepositoryPropertyDescriptor property = mProperties.get(pPropertyName);
    if (property == null && mParent != null && mParent.hasProperty(pPropertyName))
      property = addPropertyDescriptor(((RepositoryPropertyDescriptor)mParent.getPropertyDescriptor(pPropertyName)).copy());
    return property;
  }

  /** Returns the names of the own and inherited properties. */
  public String[] getPropertyNames() {
    Map<String, Object> names = new LinkedHashMap<String, Object>();
    if (mParent != null)
      for (String name : mParent.getPropertyNames())
        names.put(name, name);
    names.putAll(mProperties);
    return names.keySet().toArray(new String[0]);
  }

  /** Returns whether the type has the property. */
  public boolean hasProperty(String pPropertyName) {
    return getPropertyDescriptor(pPropertyName) != null;
  }

  /** Returns the name of the property that names an item, or null. */
  public String getItemDisplayNameProperty() {
    return (mDisplayNameProperty == null && mParent != null) ? mParent.getItemDisplayNameProperty() : mDisplayNameProperty;
  }

  /** Sets the name of the property that names an item. */
  public void setItemDisplayNameProperty(String pPropertyName) {
    mDisplayNameProperty = pPropertyName;
  }

  /** Returns the property that names an item, or null. */
  public RepositoryPropertyDescriptor getDisplayNameProperty() {
    return property(getItemDisplayNameProperty());
  }

  /** Returns the property that holds the last-modified time, or null. */
  public RepositoryPropertyDescriptor getLastModifiedProperty() {
    return (mLastModifiedProperty == null && mParent != null) ? mParent.getLastModifiedProperty() : property(mLastModifiedProperty);
  }

  /** Sets the name of the property that holds the last-modified time. */
  public void setLastModifiedProperty(String pPropertyName) {
    mLastModifiedProperty = pPropertyName;
  }

  /** Returns the property that holds the site membership, or null. */
  public RepositoryPropertyDescriptor getContextMembershipProperty() {
    return property(mContextMembershipProperty);
  }

  /** Sets the name of the property that holds the site membership. */
  public void setContextMembershipProperty(String pPropertyName) {
    mContextMembershipProperty = pPropertyName;
  }

  private RepositoryPropertyDescriptor property(String pName) {
    return (pName == null) ? null : (RepositoryPropertyDescriptor)getPropertyDescriptor(pName);
  }
}
