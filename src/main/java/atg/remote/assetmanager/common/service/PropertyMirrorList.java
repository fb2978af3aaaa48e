package atg.remote.assetmanager.common.service;

import atg.repository.RepositoryItem;
import atg.repository.SortDirectives;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A list that mirrors an item's collection of references. The order of the references is read
 * once (sorted by the sort directives, when given); the referenced items are then loaded from
 * their repositories a page at a time, and at most the cache size of loaded items are kept. Once
 * the list is changed, or loadFullList is called, all the items are held. A failed load is
 * recorded as an error rather than thrown.
 */
public class PropertyMirrorList extends AbstractList<Object> {

  private final RepositoryItem mItem;
  private final String mPropertyName;
  private final SortDirectives mSortDirectives;
  private final List<String> mPrecacheProperties;
  private final int mPageSize;
  private List<Object> mReferences;
  private final Map<Integer, Object> mCache;
  private List<Object> mFullList;
  private final List<Object> mErrors = new ArrayList<Object>();
  private final Set<RepositoryItem> mChangedItems = new HashSet<RepositoryItem>();

  /**
   * Mirrors the property of the item. The precache properties are read as each item loads.
   */
  public PropertyMirrorList(RepositoryItem pItem, String pPropertyName, SortDirectives pSortDirectives,
    List<String> pPrecacheProperties, int pPageSize, int pCacheSize) {
    mItem = pItem;
    mPropertyName = pPropertyName;
    mSortDirectives = pSortDirectives;
    mPrecacheProperties = pPrecacheProperties;
    // A page size of at least 1 keeps the page division in get from dividing by zero.
    mPageSize = Math.max(1, pPageSize);
    // The cache holds at least one page, so a page just loaded cannot evict the entry get is about
    // to read.
    final int cacheSize = Math.max(mPageSize, pCacheSize);
    // Access order makes this a least-recently-used cache: the least recently read entry is
    // dropped once the size passes cacheSize.
    mCache = new LinkedHashMap<Integer, Object>(16, 0.75f, true) {
      protected boolean removeEldestEntry(Map.Entry<Integer, Object> pEldest) {
        return size() > cacheSize;
      }
    };
  }

  /**
   * References are read once and lazily. Later changes to the item's property are not seen.
   */
  private List<Object> references() {
    if (mReferences == null) {
      Object value = mItem.getPropertyValue(mPropertyName);
      if (value instanceof Object[])
        value = Arrays.asList((Object[])value);
      mReferences = new ArrayList<Object>();
      if (value instanceof Collection)
        mReferences.addAll((Collection)value);
      else if (value != null)
        mErrors.add("property " + mPropertyName + " is not a collection: " + value.getClass().getName());
      // Sorting casts every reference to RepositoryItem. A failure is recorded as an error, and
      // the list may then be left partly sorted.
      if (mSortDirectives != null) {
        try {
          Comparator<RepositoryItem> order = mSortDirectives.getComparator();
          mReferences.sort((pA, pB) -> order.compare((RepositoryItem)pA, (RepositoryItem)pB));
        } catch (RuntimeException e) {
          mErrors.add(e);
        }
      }
    }
    return mReferences;
  }

  private void loadPage(int pPage) {
    List<Object> references = references();
    // Page p covers indices p*pageSize up to the end of the list. With a page size of 10 and 23
    // references, page 2 is 20 to 22.
    for (int i = pPage * mPageSize; i < Math.min((pPage + 1) * mPageSize, references.size()); i++) {
      Object reference = references.get(i);
      Object loaded = reference;
      if (reference instanceof RepositoryItem) {
        RepositoryItem item = (RepositoryItem)reference;
        try {
          // Each item is reloaded from its own repository by id and type, so the list shows its
          // current state.
          loaded = item.getRepository().getItem(item.getRepositoryId(), item.getItemDescriptor().getItemDescriptorName());
          if (loaded == null)
            mErrors.add("item " + item.getRepositoryId() + " of " + mPropertyName + " no longer exists");
          else if (mPrecacheProperties != null)
            for (String property : mPrecacheProperties)
              ((RepositoryItem)loaded).getPropertyValue(property);
        } catch (Exception e) {
          mErrors.add(e);
          // A failed or vanished item is cached as null. get returns null for it and does not
          // retry until the entry is evicted.
          loaded = null;
        }
      }
      mCache.put(i, loaded);
    }
  }

  /** Returns the element at the index, loading its page where needed. */
  public Object get(int pIndex) {
    // Once the full list is held, reads go only to it, and it does its own bounds checks.
    if (mFullList != null)
      return mFullList.get(pIndex);
    if (pIndex < 0 || pIndex >= size())
      throw new IndexOutOfBoundsException("index " + pIndex + ", size " + size());
    if (!mCache.containsKey(pIndex))
      loadPage(pIndex / mPageSize);
    return mCache.get(pIndex);
  }

  /** Returns the number of elements. */
  public int size() {
    return (mFullList != null) ? mFullList.size() : references().size();
  }

  /** Loads and holds every element. */
  public void loadFullList() {
    if (mFullList == null) {
      // Every element is read through get while mFullList is still null, so the pages load as
      // usual. Failed items are held as null.
      List<Object> full = new ArrayList<Object>(size());
      for (int i = 0; i < size(); i++)
        full.add(get(i));
      mFullList = full;
      // The cache is no longer read once the full list is held.
      mCache.clear();
    }
  }

  /** Inserts an element. */
  public void add(int pIndex, Object pElement) {
    // Every change first loads all elements, so indices refer to the full list.
    loadFullList();
    mFullList.add(pIndex, pElement);
    changed(pElement);
  }

  /** Replaces an element. */
  public Object set(int pIndex, Object pElement) {
    loadFullList();
    Object old = mFullList.set(pIndex, pElement);
    // Both the replaced and the new item count as changed.
    changed(old);
    changed(pElement);
    return old;
  }

  /** Removes an element. */
  public Object remove(int pIndex) {
    loadFullList();
    Object old = mFullList.remove(pIndex);
    changed(old);
    return old;
  }

  private void changed(Object pElement) {
    if (pElement instanceof RepositoryItem)
      mChangedItems.add((RepositoryItem)pElement);
  }

  /** Returns whether loads failed since the errors were last cleared. */
  public boolean hasErrors() {
    // Reads the references first, so a property that is not a collection, or a sort error, shows
    // up even before any element is read.
    references();
    return !mErrors.isEmpty();
  }

  /** Returns the errors: exceptions and messages. */
  public List<Object> getErrors() {
    // This is the live list: clearErrors empties it.
    return mErrors;
  }

  /** Forgets the errors. */
  public void clearErrors() {
    mErrors.clear();
  }

  /** Returns the items added, removed or replaced since the list was loaded. */
  public Set<RepositoryItem> getChangedItems() {
    return mChangedItems;
  }
}
