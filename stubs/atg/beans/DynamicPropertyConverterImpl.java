// Stand-in for atg.beans.DynamicPropertyConverterImpl, the platform's default converter; not the real one.
package atg.beans;

import java.math.BigDecimal;

/**
 * Converts strings and numbers to numbers, booleans and strings; passes through values already
 * of the type.
 */
public class DynamicPropertyConverterImpl implements DynamicPropertyConverter {

  /** The shared converter. */
  public static final DynamicPropertyConverter CONVERTER = new DynamicPropertyConverterImpl();

  /**
   * Returns the value converted to the class; IllegalArgumentException when it cannot be.
   */
  public Object convertValue(Class pClass, Object pValue) throws IllegalArgumentException {
    Class target = pClass.isPrimitive() ? java.lang.invoke.MethodType.methodType(pClass).wrap().returnType() : pClass;
    if (pValue == null || target.isInstance(pValue))
      return pValue;
    if (target == String.class)
      return pValue.toString();
    String text = pValue.toString().trim();
    try {
      if (target == Integer.class) return Integer.valueOf(text);
      if (target == Long.class) return Long.valueOf(text);
      if (target == Short.class) return Short.valueOf(text);
      if (target == Byte.class) return Byte.valueOf(text);
      if (target == Double.class) return Double.valueOf(text);
      if (target == Float.class) return Float.valueOf(text);
      if (target == BigDecimal.class) return new BigDecimal(text);
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("cannot convert \"" + pValue + "\" to " + target.getName(), e);
    }
    if (target == Boolean.class && (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")))
      return Boolean.valueOf(text);
    throw new IllegalArgumentException("cannot convert \"" + pValue + "\" to " + target.getName());
  }
}
