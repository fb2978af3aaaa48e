// Stand-in for atg.targeting.rules.TargetRuleNode, the platform's target property node; not the real one.
package atg.targeting.rules;

/**
 * Names a property of the target items.
 */
public class TargetRuleNode extends RuleNode {

  private final String mPropertyName;

  /** Names the property. */
  public TargetRuleNode(String pPropertyName) {
    mPropertyName = pPropertyName;
  }

  /** Returns the property name. */
  public String getPropertyName() {
    return mPropertyName;
  }
}
