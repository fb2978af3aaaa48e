// Stand-in for atg.multisite.SiteManager, the platform's site manager; not the real one.
package atg.multisite;

/**
 * Tells whether multisite is enabled.
 */
public class SiteManager {

  private boolean mMultisiteEnabled;

  /** Returns whether multisite is enabled. */
  public boolean isMultisiteEnabled() {
    return mMultisiteEnabled;
  }

  /** Enables or disables multisite. */
  public void setMultisiteEnabled(boolean pMultisiteEnabled) {
    mMultisiteEnabled = pMultisiteEnabled;
  }
}
