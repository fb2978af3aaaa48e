// Stand-in for atg.adapter.gsa.EnumPropertyDescriptor, the platform's enumerated property; not the real one.
package atg.adapter.gsa;

/**
 * An enumerated property: its values, their localized labels and integer codes.
 */
public class EnumPropertyDescriptor extends GSAPropertyDescriptor {

  private final String[] mEnumeratedValues;
  private final Integer[] mEnumeratedCodes;
  private String[] mLocalizedEnumeratedValues;
  private boolean mUseCodeForValue;

  /**
   * Creates an enumerated property of the values, with codes 0, 1, 2 ... unless given.
   */
  public EnumPropertyDescriptor(String pName, String[] pValues, Integer[] pCodes) {
    this(pName, String.class, null, ENUMERATED, pValues, pCodes);
  }

  EnumPropertyDescriptor(String pName, Class pPropertyType, Class pComponentPropertyType, int pDataType,
    String[] pValues, Integer[] pCodes) {
    super(pName, pPropertyType, pComponentPropertyType, pDataType);
    mEnumeratedValues = pValues;
    if (pCodes == null) {
      pCodes = new Integer[pValues.length];
      for (int i = 0; i < pCodes.length; i++)
        pCodes[i] = i;
    }
    mEnumeratedCodes = pCodes;
  }

  /** Returns the values. */
  public String[] getEnumeratedValues() {
    return mEnumeratedValues;
  }

  /** Returns the labels of the values in the user's language, else the values. */
  public String[] getLocalizedEnumeratedValues() {
    return (mLocalizedEnumeratedValues != null) ? mLocalizedEnumeratedValues : mEnumeratedValues;
  }

  /** Sets the labels of the values in the user's language. */
  public void setLocalizedEnumeratedValues(String[] pLabels) {
    mLocalizedEnumeratedValues = pLabels;
  }

  /** Returns the codes of the values. */
  public Integer[] getEnumeratedCodes() {
    return mEnumeratedCodes;
  }

  /** Returns whether the item stores the code rather than the value. */
  public boolean getUseCodeForValue() {
    return mUseCodeForValue;
  }

  /** Sets whether the item stores the code rather than the value. */
  public void setUseCodeForValue(boolean pUseCodeForValue) {
    mUseCodeForValue = pUseCodeForValue;
  }
}
