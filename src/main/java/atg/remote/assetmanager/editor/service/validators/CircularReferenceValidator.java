package atg.remote.assetmanager.editor.service.validators;

import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Refuses a property value through which an item would refer to itself.
 */
public class CircularReferenceValidator {

  /**
   * Returns false when setting the item's property to the new value (an item or a collection of
   * items) would make the item reachable from itself by following that property. pExtraLinks maps
   * an unsaved item to the items that hold it, links that the repository does not have yet.
   */
  public boolean validate(RepositoryItem pItem, String pPropertyName, Object pNewValue,
    Map<RepositoryItem, List<RepositoryItem>> pExtraLinks) {
    // Identity is checked on unwrapped items, so a wrapper and the item it wraps count as the same
    // item.
    RepositoryItem item = unwrap(pItem);
    Deque<RepositoryItem> toVisit = new ArrayDeque<RepositoryItem>();
    // Only the new value seeds the search. A null, empty or non-item value leaves nothing to
    // visit, so the result is true.
    addItems(pNewValue, toVisit);
    Set<RepositoryItem> visited = new HashSet<RepositoryItem>();
    while (!toVisit.isEmpty()) {
      RepositoryItem next = unwrap(toVisit.pop());
      // This is checked before the visited test, so reaching the item by any path, including as
      // the new value itself, refuses it.
      if (next.equals(item))
        return false;
      // Skipping items already seen ends the walk on cycles that do not pass through the item.
      if (!visited.add(next))
        continue;
      addItems(next.getPropertyValue(pPropertyName), toVisit);
      // An unsaved child counts as reachable from each parent that holds it. Any list that names
      // next pushes its key.
      for (Map.Entry<RepositoryItem, List<RepositoryItem>> link : pExtraLinks.entrySet())
        for (RepositoryItem parent : link.getValue())
          if (parent != null && unwrap(parent).equals(next))
            toVisit.push(link.getKey());
    }
    return true;
  }

  /**
   * Nested collections, arrays and map values are flattened. Map keys, strings and null add
   * nothing.
   */
  private static void addItems(Object pValue, Deque<RepositoryItem> pItems) {
    if (pValue instanceof RepositoryItem)
      pItems.push((RepositoryItem)pValue);
    else if (pValue instanceof Collection)
      for (Object element : (Collection)pValue)
        addItems(element, pItems);
    else if (pValue instanceof Map)
      addItems(((Map)pValue).values(), pItems);
    else if (pValue instanceof Object[])
      for (Object element : (Object[])pValue)
        addItems(element, pItems);
  }

  /**
   * If unwrapping throws RepositoryException, the item as given is used.
   */
  private static RepositoryItem unwrap(RepositoryItem pItem) {
    try {
      return ServiceUtils.getUnwrappedRepositoryItem(pItem);
    } catch (RepositoryException e) {
      return pItem;
    }
  }
}
