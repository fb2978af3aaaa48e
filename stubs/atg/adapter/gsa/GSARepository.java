// Stand-in for atg.adapter.gsa.GSARepository, the platform's SQL repository, kept in memory; not the real one.
package atg.adapter.gsa;

import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.TransactionManager;

/**
 * An in-memory repository: item types, and the items added to it, by type and id.
 */
public class GSARepository extends GenericService implements MutableRepository {

  private final String mRepositoryName;
  private final TransactionManager mTransactionManager;
  private final Map<String, GSAItemDescriptor> mItemDescriptors = new LinkedHashMap<String, GSAItemDescriptor>();
  private final Map<String, GSAItem> mItems = new LinkedHashMap<String, GSAItem>();
  private boolean mVersioned;

  /**
   * Creates an empty repository whose transactions the given manager runs.
   */
  public GSARepository(String pRepositoryName, TransactionManager pTransactionManager) {
    mRepositoryName = pRepositoryName;
    mTransactionManager = pTransactionManager;
  }

  /** Returns the repository's name. */
  public String getRepositoryName() {
    return mRepositoryName;
  }

  /** Returns the transaction manager. */
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  /** Returns whether the repository keeps versions of its items. */
  public boolean isVersioned() {
    return mVersioned;
  }

  /** Sets whether the repository keeps versions of its items. */
  public void setVersioned(boolean pVersioned) {
    mVersioned = pVersioned;
  }

  /**
   * Adds an item type; a parent type, when given, lends it its properties.
   */
  public GSAItemDescriptor addItemDescriptor(String pName, GSAItemDescriptor pParent) {
    GSAItemDescriptor descriptor = new GSAItemDescriptor(this, pName, pParent);
    mItemDescriptors.put(pName, descriptor);
    return descriptor;
  }

  /** Returns the named item type; RepositoryException when there is none. */
  public RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException {
    GSAItemDescriptor descriptor = mItemDescriptors.get(pName);
    if (descriptor == null)
      throw new RepositoryException("no item type " + pName + " in " + mRepositoryName);
    return descriptor;
  }

  /** Returns the names of all item types. */
  public String[] getItemDescriptorNames() {
    return mItemDescriptors.keySet().toArray(new String[0]);
  }

  /**
   * Creates a transient item of the type; it is stored once added.
   */
  public GSAItem createItem(String pId, String pDescriptorName) throws RepositoryException {
    return new GSAItem((GSAItemDescriptor)getItemDescriptor(pDescriptorName), pId);
  }

  /**
   * Stores a created item.
   */
  public void addItem(GSAItem pItem) {
    pItem.setTransient(false);
    mItems.put(pItem.getItemDescriptor().getItemDescriptorName() + ":" + pItem.getRepositoryId(), pItem);
  }

  /** Returns the item of the type with the id, or null. */
  public RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException {
    getItemDescriptor(pDescriptorName);
    return mItems.get(pDescriptorName + ":" + pId);
  }

  /** Returns the item of the type with the id, to be written. */
  public MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException {
    return (MutableRepositoryItem)getItem(pId, pDescriptorName);
  }

  /** Returns the view over the items of a type. */
  public RepositoryView getView(String pDescriptorName) throws RepositoryException {
    RepositoryItemDescriptor descriptor = getItemDescriptor(pDescriptorName);
    return new RepositoryView() {
      public QueryBuilder getQueryBuilder() {
        return new QueryBuilder();
      }

      public RepositoryItemDescriptor getItemDescriptor() {
        return descriptor;
      }

      public RepositoryItem[] executeQuery(Query pQuery, int pStart, int pEnd) {
        List<RepositoryItem> matches = new ArrayList<RepositoryItem>();
        for (GSAItem item : mItems.values())
          if (item.getItemDescriptor() == descriptor && pQuery.matches(item))
            matches.add(item);
        if (matches.size() <= pStart)
          return null;
        return matches.subList(pStart, Math.min(pEnd, matches.size())).toArray(new RepositoryItem[0]);
      }
    };
  }
}
