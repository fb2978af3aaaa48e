// Stand-in for atg.targeting.rules.RuleException, the platform's rule failure; not the real one.
package atg.targeting.rules;

/**
 * A rule could not be turned into a query.
 */
public class RuleException extends Exception {

  /**
   * Creates the exception with its message.
   */
  public RuleException(String pMessage) {
    super(pMessage);
  }
}
