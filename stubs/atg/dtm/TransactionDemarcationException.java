// Stand-in for atg.dtm.TransactionDemarcationException, the platform's demarcation failure; not the real one.
package atg.dtm;

/**
 * A transaction could not be begun or ended.
 */
public class TransactionDemarcationException extends Exception {

  /**
   * Creates the exception with its message and cause.
   */
  public TransactionDemarcationException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
