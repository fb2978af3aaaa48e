// Stand-in for atg.core.util.ArrayIterator, the platform's array iterator; not the real one.
package atg.core.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the elements of an array.
 */
public class ArrayIterator implements Iterator<Object> {

  private final Object[] mArray;
  private int mIndex = 0;

  /**
   * Creates an iterator over the given array.
   */
  public ArrayIterator(Object[] pArray) {
    mArray = pArray;
  }

  /**
   * Returns whether elements remain.
   */
  public boolean hasNext() {
    return mIndex < mArray.length;
  }

  /**
   * Returns the next element.
   */
  public Object next() {
    if (!hasNext())
      throw new NoSuchElementException();
    return mArray[mIndex++];
  }
}
