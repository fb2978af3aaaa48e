package atg.remote.assetmanager.editor.model;

/**
 * The descriptor state of an enumerated property.
 */
public class EnumPropertyDescriptorState extends PropertyDescriptorState {

  /**
   * The three arrays are null until set and stored as given, not copied; nothing here checks that
   * their lengths match.
   */
  private String[] mEnumeratedValues;
  private String[] mLocalizedEnumeratedValues;
  /**
   * False until set. Only the flag is kept here; choosing between codes and values is left to
   * callers.
   */
  private boolean mUseCodeForValue;
  private Object[] mEnumeratedCodes;

  /** Returns the enumerated values. */
  public String[] getEnumeratedValues() {
    return mEnumeratedValues;
  }

  /** Sets the enumerated values. */
  public void setEnumeratedValues(String[] pEnumeratedValues) {
    mEnumeratedValues = pEnumeratedValues;
  }

  /** Returns the localized enumerated values. */
  public String[] getLocalizedEnumeratedValues() {
    return mLocalizedEnumeratedValues;
  }

  /** Sets the localized enumerated values. */
  public void setLocalizedEnumeratedValues(String[] pLocalizedEnumeratedValues) {
    mLocalizedEnumeratedValues = pLocalizedEnumeratedValues;
  }

  /** Returns the use code for value. */
  public boolean getUseCodeForValue() {
    return mUseCodeForValue;
  }

  /** Sets the use code for value. */
  public void setUseCodeForValue(boolean pUseCodeForValue) {
    mUseCodeForValue = pUseCodeForValue;
  }

  /** Returns the enumerated codes. */
  public Object[] getEnumeratedCodes() {
    return mEnumeratedCodes;
  }

  /** Sets the enumerated codes. */
  public void setEnumeratedCodes(Object[] pEnumeratedCodes) {
    mEnumeratedCodes = pEnumeratedCodes;
  }
}
