// Stand-in for atg.targeting.rules.ConstantRuleNode, the platform's constant node; not the real one.
package atg.targeting.rules;

/**
 * A constant value.
 */
public class ConstantRuleNode extends RuleNode {

  private final Object mValue;

  /** Holds the value. */
  public ConstantRuleNode(Object pValue) {
    mValue = pValue;
  }

  /** Returns the value. */
  public Object getValue() {
    return mValue;
  }
}
