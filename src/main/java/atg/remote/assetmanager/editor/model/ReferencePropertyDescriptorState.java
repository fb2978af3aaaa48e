package atg.remote.assetmanager.editor.model;

import java.util.List;

/**
 * The descriptor state of a single reference.
 */
public class ReferencePropertyDescriptorState extends PropertyDescriptorState {

  /**
   * Every field is null or false until set; the strings and the sub-type list are stored and
   * returned as given, not copied.
   */
  private String mRepositoryName;
  private String mRepositoryPath;
  private String mItemType;
  /**
   * Null until set rather than empty, so callers must check before iterating.
   */
  private List<String> mSubTypes;
  private String mItemTypeDisplayName;
  /**
   * Names a property of the referenced type as a plain string; nothing here checks that the type
   * has it.
   */
  private String mDisplayNamePropertyName;
  /**
   * False until set; this class only carries the flag.
   */
  private boolean mCascadeDelete;

  /** Returns the repository name. */
  public String getRepositoryName() {
    return mRepositoryName;
  }

  /** Sets the repository name. */
  public void setRepositoryName(String pRepositoryName) {
    mRepositoryName = pRepositoryName;
  }

  /** Returns the repository path. */
  public String getRepositoryPath() {
    return mRepositoryPath;
  }

  /** Sets the repository path. */
  public void setRepositoryPath(String pRepositoryPath) {
    mRepositoryPath = pRepositoryPath;
  }

  /** Returns the item type. */
  public String getItemType() {
    return mItemType;
  }

  /** Sets the item type. */
  public void setItemType(String pItemType) {
    mItemType = pItemType;
  }

  /** Returns the sub types. */
  public List<String> getSubTypes() {
    return mSubTypes;
  }

  /** Sets the sub types. */
  public void setSubTypes(List<String> pSubTypes) {
    mSubTypes = pSubTypes;
  }

  /** Returns the item type display name. */
  public String getItemTypeDisplayName() {
    return mItemTypeDisplayName;
  }

  /** Sets the item type display name. */
  public void setItemTypeDisplayName(String pItemTypeDisplayName) {
    mItemTypeDisplayName = pItemTypeDisplayName;
  }

  /** Returns the display name property name. */
  public String getDisplayNamePropertyName() {
    return mDisplayNamePropertyName;
  }

  /** Sets the display name property name. */
  public void setDisplayNamePropertyName(String pDisplayNamePropertyName) {
    mDisplayNamePropertyName = pDisplayNamePropertyName;
  }

  /** Returns the cascade delete. */
  public boolean getCascadeDelete() {
    return mCascadeDelete;
  }

  /** Sets the cascade delete. */
  public void setCascadeDelete(boolean pCascadeDelete) {
    mCascadeDelete = pCascadeDelete;
  }
}
