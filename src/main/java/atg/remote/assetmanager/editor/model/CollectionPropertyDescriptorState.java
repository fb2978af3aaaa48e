package atg.remote.assetmanager.editor.model;

import java.util.List;

/**
 * The descriptor state of a list, set or map property.
 */
public class CollectionPropertyDescriptorState extends PropertyDescriptorState {

  /**
   * Zero until set and never checked here, so callers that step through pages with it must guard
   * against zero.
   */
  private int mPageSize;
  /**
   * Null until set. The list is stored and returned as given, so edits made through the getter
   * change this state.
   */
  private List<CollectionPropertyColumnState> mColumns;
  /**
   * The three kind flags are independent booleans, all false until set; nothing here keeps exactly
   * one of them true.
   */
  private boolean mIsList;
  private boolean mIsMap;
  private boolean mIsSet;
  /**
   * False until set, like the flags below.
   */
  private boolean mRemoveNullValues;
  private boolean mProhibitDuplicates;
  private boolean mCheckChildItemsSecurity;

  /** Returns the page size. */
  public int getPageSize() {
    return mPageSize;
  }

  /** Sets the page size. */
  public void setPageSize(int pPageSize) {
    mPageSize = pPageSize;
  }

  /** Returns the columns. */
  public List<CollectionPropertyColumnState> getColumns() {
    return mColumns;
  }

  /** Sets the columns. */
  public void setColumns(List<CollectionPropertyColumnState> pColumns) {
    mColumns = pColumns;
  }

  /** Returns the is list. */
  public boolean getIsList() {
    return mIsList;
  }

  /** Sets the is list. */
  public void setIsList(boolean pIsList) {
    mIsList = pIsList;
  }

  /** Returns the is map. */
  public boolean getIsMap() {
    return mIsMap;
  }

  /** Sets the is map. */
  public void setIsMap(boolean pIsMap) {
    mIsMap = pIsMap;
  }

  /** Returns the is set. */
  public boolean getIsSet() {
    return mIsSet;
  }

  /** Sets the is set. */
  public void setIsSet(boolean pIsSet) {
    mIsSet = pIsSet;
  }

  /** Returns the remove null values. */
  public boolean getRemoveNullValues() {
    return mRemoveNullValues;
  }

  /** Sets the remove null values. */
  public void setRemoveNullValues(boolean pRemoveNullValues) {
    mRemoveNullValues = pRemoveNullValues;
  }

  /** Returns the prohibit duplicates. */
  public boolean getProhibitDuplicates() {
    return mProhibitDuplicates;
  }

  /** Sets the prohibit duplicates. */
  public void setProhibitDuplicates(boolean pProhibitDuplicates) {
    mProhibitDuplicates = pProhibitDuplicates;
  }

  /** Returns the check child items security. */
  public boolean getCheckChildItemsSecurity() {
    return mCheckChildItemsSecurity;
  }

  /** Sets the check child items security. */
  public void setCheckChildItemsSecurity(boolean pCheckChildItemsSecurity) {
    mCheckChildItemsSecurity = pCheckChildItemsSecurity;
  }
}
