package atg.remote.assetmanager.editor.model;

/**
 * One column of the collection editor: 1 order, 2 key, 3 id, 4 display name, 5 sub-property, 6 value.
 */
public class CollectionPropertyColumnState {

  /**
   * Holds one of the codes 1 to 6 listed above. It is zero until set, and nothing here rejects
   * other values.
   */
  private int mType;
  private String mPropertyName;
  private String mDisplayName;
  /**
   * Null until set, like every string field here.
   */
  private String mSubPropertyName;
  private String mColumnClass;

  /** Returns the type. */
  public int getType() {
    return mType;
  }

  /** Sets the type. */
  public void setType(int pType) {
    // Stores the value as given, so an out-of-range code is kept unchanged.
    mType = pType;
  }

  /** Returns the property name. */
  public String getPropertyName() {
    return mPropertyName;
  }

  /** Sets the property name. */
  public void setPropertyName(String pPropertyName) {
    mPropertyName = pPropertyName;
  }

  /** Returns the display name. */
  public String getDisplayName() {
    return mDisplayName;
  }

  /** Sets the display name. */
  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }

  /** Returns the sub property name. */
  public String getSubPropertyName() {
    return mSubPropertyName;
  }

  /** Sets the sub property name. */
  public void setSubPropertyName(String pSubPropertyName) {
    mSubPropertyName = pSubPropertyName;
  }

  /** Returns the column class. */
  public String getColumnClass() {
    return mColumnClass;
  }

  /** Sets the column class. */
  public void setColumnClass(String pColumnClass) {
    mColumnClass = pColumnClass;
  }
}
