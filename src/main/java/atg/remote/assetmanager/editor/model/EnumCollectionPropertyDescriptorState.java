package atg.remote.assetmanager.editor.model;

/**
 * The descriptor state of a collection of string-enumerated values.
 */
public class EnumCollectionPropertyDescriptorState extends CollectionPropertyDescriptorState {

  /**
   * Both arrays are null until set and stored as given; nothing here checks that codes and values
   * have the same length.
   */
  private Object[] mEnumeratedCodes;
  private String[] mEnumeratedValues;

  /** Returns the enumerated codes. */
  public Object[] getEnumeratedCodes() {
    return mEnumeratedCodes;
  }

  /** Sets the enumerated codes. */
  public void setEnumeratedCodes(Object[] pEnumeratedCodes) {
    mEnumeratedCodes = pEnumeratedCodes;
  }

  /** Returns the enumerated values. */
  public String[] getEnumeratedValues() {
    return mEnumeratedValues;
  }

  /** Sets the enumerated values. */
  public void setEnumeratedValues(String[] pEnumeratedValues) {
    mEnumeratedValues = pEnumeratedValues;
  }
}
