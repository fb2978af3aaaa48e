// Stand-in for atg.adapter.gsa.GSAPropertyDescriptor, the platform's SQL property, kept in memory; not the real one.
package atg.adapter.gsa;

import atg.repository.RepositoryPropertyDescriptor;

/**
 * A repository property with its data type codes (3 enumerated, 4 string-enumerated) and its
 * collection rules.
 */
public class GSAPropertyDescriptor extends RepositoryPropertyDescriptor {

  /** The data type code of an enumerated property. */
  public static final int ENUMERATED = 3;
  /** The data type code of a string-enumerated property. */
  public static final int STRING_ENUMERATED = 4;
  /** The data type code of any other property. */
  public static final int OTHER = 0;

  private final int mDataType;
  private boolean mCascadeDelete;
  private boolean mAllowNullValues;
  private boolean mProhibitDuplicates;

  /**
   * Creates a property; the component type is the element type of a multi-valued one.
   */
  public GSAPropertyDescriptor(String pName, Class pPropertyType, Class pComponentPropertyType) {
    this(pName, pPropertyType, pComponentPropertyType, OTHER);
  }

  GSAPropertyDescriptor(String pName, Class pPropertyType, Class pComponentPropertyType, int pDataType) {
    super(pName, pPropertyType, pComponentPropertyType);
    mDataType = pDataType;
  }

  /** Returns the data type codes. */
  public int[] getDataTypes() {
    return new int[] { mDataType };
  }

  /** Returns whether referenced items are deleted with the item. */
  public boolean getCascadeDelete() {
    return mCascadeDelete;
  }

  /** Sets whether referenced items are deleted with the item. */
  public void setCascadeDelete(boolean pCascadeDelete) {
    mCascadeDelete = pCascadeDelete;
  }

  /** Returns whether a collection may hold nulls. */
  public boolean getAllowNullValues() {
    return mAllowNullValues;
  }

  /** Sets whether a collection may hold nulls. */
  public void setAllowNullValues(boolean pAllowNullValues) {
    mAllowNullValues = pAllowNullValues;
  }

  /** Returns whether a list or map refuses duplicates. */
  public boolean isProhibitDuplicates() {
    return mProhibitDuplicates;
  }

  /** Sets whether a list or map refuses duplicates. */
  public void setProhibitDuplicates(boolean pProhibitDuplicates) {
    mProhibitDuplicates = pProhibitDuplicates;
  }
}
