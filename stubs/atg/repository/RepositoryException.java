// Stand-in for atg.repository.RepositoryException, the platform's repository failure; not the real one.
package atg.repository;

/**
 * A repository operation failed.
 */
public class RepositoryException extends Exception {

  /**
   * Creates the exception with its message.
   */
  public RepositoryException(String pMessage) {
    super(pMessage);
  }
}
