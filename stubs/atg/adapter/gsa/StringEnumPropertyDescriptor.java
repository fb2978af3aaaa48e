// Stand-in for atg.adapter.gsa.StringEnumPropertyDescriptor, the platform's string-enumerated property; not the real one.
package atg.adapter.gsa;

/**
 * An enumerated property whose codes are strings; a set of codes when multi-valued.
 */
public class StringEnumPropertyDescriptor extends EnumPropertyDescriptor {

  private final String[] mStringCodes;

  /**
   * Creates the property of the values and their string codes; the type is String or a Set.
   */
  public StringEnumPropertyDescriptor(String pName, Class pPropertyType, String[] pValues, String[] pStringCodes) {
    super(pName, pPropertyType, (pPropertyType == String.class) ? null : String.class, STRING_ENUMERATED, pValues, null);
    mStringCodes = pStringCodes;
  }

  /** Returns the string codes of the values. */
  public String[] getStringCodes() {
    return mStringCodes;
  }
}
