// Stand-in for atg.repository.RepositoryItemDescriptor, the platform's item type; not the real one.
package atg.repository;

import atg.beans.DynamicPropertyDescriptor;

/**
 * An item type: its name, repository and properties.
 */
public interface RepositoryItemDescriptor {

  /** Returns the type's name. */
  String getItemDescriptorName();

  /** Returns the type's display name. */
  String getItemDescriptorDisplayName();

  /** Returns the repository of the type. */
  Repository getRepository();

  /** Returns the named property, or null. */
  DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName);

  /** Returns whether the type has the named property. */
  boolean hasProperty(String pPropertyName);

  /** Returns the property that names an item, or null. */
  RepositoryPropertyDescriptor getDisplayNameProperty();

  /** Returns the property that holds an item's site membership, or null. */
  RepositoryPropertyDescriptor getContextMembershipProperty();
}
