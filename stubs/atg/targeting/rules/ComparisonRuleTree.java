// Stand-in for atg.targeting.rules.ComparisonRuleTree, the platform's comparison rule; not the real one.
package atg.targeting.rules;

import atg.beans.DynamicPropertyConverterImpl;
import atg.beans.DynamicPropertyDescriptor;
import atg.naming.NameResolver;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryItemDescriptor;

/**
 * Compares a target property with a constant; operation 1 is equality, the one supported here.
 */
public class ComparisonRuleTree extends RuleTree {

  /** The equality operation. */
  public static final int EQUALS = 1;

  private final int mOperation;

  /**
   * Creates a comparison with the given operation.
   */
  public ComparisonRuleTree(int pOperation) {
    mOperation = pOperation;
  }

  /** Returns the query for items whose property equals the converted constant. */
  public Query createQueryWithConversion(NameResolver pResolver, RepositoryItemDescriptor pItemDescriptor,
    QueryBuilder pBuilder) throws RuleException {
    if (mOperation != EQUALS)
      throw new RuleException("unsupported comparison " + mOperation);
    if (getNodes().size() != 2 || !(getNodes().get(0) instanceof TargetRuleNode) ||
      !(getNodes().get(1) instanceof ConstantRuleNode))
      throw new RuleException("a comparison takes a target and a constant");
    String property = ((TargetRuleNode)getNodes().get(0)).getPropertyName();
    DynamicPropertyDescriptor desc = pItemDescriptor.getPropertyDescriptor(property);
    if (desc == null)
      throw new RuleException("no property " + property + " in " + pItemDescriptor.getItemDescriptorName());
    try {
      Object value = DynamicPropertyConverterImpl.CONVERTER.convertValue(desc.getPropertyType(),
        ((ConstantRuleNode)getNodes().get(1)).getValue());
      return pBuilder.createEqualsQuery(property, value);
    } catch (IllegalArgumentException e) {
      throw new RuleException(e.getMessage());
    }
  }
}
