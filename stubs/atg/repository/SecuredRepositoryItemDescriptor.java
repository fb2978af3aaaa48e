// Stand-in for atg.repository.SecuredRepositoryItemDescriptor, the platform's secured item type; not the real one.
package atg.repository;

/**
 * An item type seen through a secured repository.
 */
public interface SecuredRepositoryItemDescriptor extends RepositoryItemDescriptor {
}
