package atg.remote.assetmanager.editor.service;

import atg.remote.assetmanager.editor.model.CollectionPropertyColumnState;
import atg.remote.assetmanager.editor.model.CollectionPropertyDescriptorState;

import java.util.List;

/**
 * The cached values of one collection property while it is edited.
 */
public class CollectionPropertyServiceInfo {

  /** The values, in order. */
  public List propertyValue;

  /** The keys of a map, in parallel with the values. */
  public List mapKeys;

  /** Whether the cached values differ from the item's. */
  public boolean isModified;

  /** Rows per page. */
  public int pageSize;

  /** The collection editor's columns. */
  public List<CollectionPropertyColumnState> columnInfo;

  /** The property's descriptor state. */
  public CollectionPropertyDescriptorState collectionDescriptorInfo;
}
