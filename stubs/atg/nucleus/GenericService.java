// Stand-in for atg.nucleus.GenericService, the platform's base component; not the real one.
package atg.nucleus;

/**
 * A component with an absolute Nucleus name and console logging.
 */
public class GenericService {

  private String mAbsoluteName;
  private boolean mLoggingDebug = false;

  /**
   * Returns the path the component is registered at in the Nucleus.
   */
  public String getAbsoluteName() {
    return mAbsoluteName;
  }

  void setAbsoluteName(String pAbsoluteName) {
    mAbsoluteName = pAbsoluteName;
  }

  /**
   * Errors are always logged.
   */
  public boolean isLoggingError() {
    // Fixed at true in this stub, unlike the platform class, where loggingError is a settable
    // property.
    return true;
  }

  /**
   * Returns whether debug messages are logged.
   */
  public boolean isLoggingDebug() {
    return mLoggingDebug;
  }

  /**
   * Turns debug logging on or off.
   */
  public void setLoggingDebug(boolean pLoggingDebug) {
    mLoggingDebug = pLoggingDebug;
  }

  /**
   * Logs an error message.
   */
  public void logError(String pMessage) {
    log("error", pMessage, null);
  }

  /**
   * Logs an error.
   */
  public void logError(Throwable pError) {
    log("error", null, pError);
  }

  /**
   * Logs an error message with its cause.
   */
  public void logError(String pMessage, Throwable pError) {
    log("error", pMessage, pError);
  }

  /**
   * Logs a warning.
   */
  public void logWarning(String pMessage) {
    log("warning", pMessage, null);
  }

  /**
   * Logs a debug message.
   */
  public void logDebug(String pMessage) {
    log("debug", pMessage, null);
  }

  /**
   * Logs a debug exception.
   */
  public void logDebug(Throwable pError) {
    log("debug", null, pError);
  }

  private void log(String pLevel, String pMessage, Throwable pError) {
    String text = (pMessage != null) ? pMessage : String.valueOf(pError);
    if (pMessage != null && pError != null)
      text += ": " + pError;
    System.out.println("**** " + pLevel + "\t" + (mAbsoluteName == null ? "" : mAbsoluteName + "\t") + text);
  }
}
