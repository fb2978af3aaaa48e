// Stand-in for atg.beans.DynamicPropertyConverter, the platform's value converter; not the real one.
package atg.beans;

/**
 * Converts a value to a property's type.
 */
public interface DynamicPropertyConverter {

  /**
   * Returns the value converted to the class; IllegalArgumentException when it cannot be.
   */
  Object convertValue(Class pClass, Object pValue) throws IllegalArgumentException;
}
