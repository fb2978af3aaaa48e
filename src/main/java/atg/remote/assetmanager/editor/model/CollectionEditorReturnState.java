package atg.remote.assetmanager.editor.model;

import java.util.List;
import java.util.Map;

/**
 * What a collection edit returns: the length and the rows to show.
 */
public class CollectionEditorReturnState {

  /**
   * Zero until set; nothing here ties it to the size of either list.
   */
  private int mLength;
  private int mStartIndex;
  /**
   * Both lists are null until set and are stored and returned as given, not copied.
   */
  private List<Map> mCollectionItems;
  private List<Map> mFirstPageItems;

  /** Returns the length. */
  public int getLength() {
    return mLength;
  }

  /** Sets the length. */
  public void setLength(int pLength) {
    mLength = pLength;
  }

  /** Returns the start index. */
  public int getStartIndex() {
    return mStartIndex;
  }

  /** Sets the start index. */
  public void setStartIndex(int pStartIndex) {
    mStartIndex = pStartIndex;
  }

  /** Returns the collection items. */
  public List<Map> getCollectionItems() {
    return mCollectionItems;
  }

  /** Sets the collection items. */
  public void setCollectionItems(List<Map> pCollectionItems) {
    mCollectionItems = pCollectionItems;
  }

  /** Returns the first page items. */
  public List<Map> getFirstPageItems() {
    return mFirstPageItems;
  }

  /** Sets the first page items. */
  public void setFirstPageItems(List<Map> pFirstPageItems) {
    mFirstPageItems = pFirstPageItems;
  }
}
