// Stand-in for atg.repository.UnsupportedFeatureException, the platform's unsupported-feature failure; not the real one.
package atg.repository;

/**
 * The repository does not support the requested operation.
 */
public class UnsupportedFeatureException extends RepositoryException {

  /**
   * Creates the exception with its message.
   */
  public UnsupportedFeatureException(String pMessage) {
    super(pMessage);
  }
}
