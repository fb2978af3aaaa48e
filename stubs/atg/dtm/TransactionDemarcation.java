// Stand-in for atg.dtm.TransactionDemarcation, the platform's transaction demarcation; not the real one.
package atg.dtm;

import javax.transaction.Status;
import javax.transaction.TransactionManager;

/**
 * Begins a transaction where none is active and ends what it began.
 */
public class TransactionDemarcation {

  private TransactionManager mTransactionManager;
  private boolean mBegun;

  /**
   * Begins a transaction on the manager unless one is active. The mode is not used here.
   */
  public void begin(TransactionManager pTransactionManager, int pMode) throws TransactionDemarcationException {
    // Ignores pMode, acting as REQUIRED; the platform class honors each mode, such as
    // REQUIRES_NEW.
    if (pTransactionManager == null)
      throw new TransactionDemarcationException("no transaction manager", null);
    mTransactionManager = pTransactionManager;
    try {
      mBegun = pTransactionManager.getStatus() == Status.STATUS_NO_TRANSACTION;
      if (mBegun)
        pTransactionManager.begin();
    } catch (Exception e) {
      throw new TransactionDemarcationException("cannot begin a transaction", e);
    }
  }

  /**
   * Commits the transaction that begin started, or rolls it back when marked for rollback.
   */
  public void end() throws TransactionDemarcationException {
    if (!mBegun)
      return;
    mBegun = false;
    try {
      if (mTransactionManager.getStatus() == Status.STATUS_MARKED_ROLLBACK)
        mTransactionManager.rollback();
      else
        mTransactionManager.commit();
    } catch (Exception e) {
      throw new TransactionDemarcationException("cannot end the transaction", e);
    }
  }
}
