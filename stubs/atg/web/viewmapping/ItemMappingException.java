// Stand-in for atg.web.viewmapping.ItemMappingException, the platform's view-mapping failure; not the real one.
package atg.web.viewmapping;

/**
 * An item mapping could not be read.
 */
public class ItemMappingException extends Exception {

  /**
   * Creates the exception with its message.
   */
  public ItemMappingException(String pMessage) {
    super(pMessage);
  }
}
