// Stand-in for atg.targeting.rules.RuleNode, the platform's rule node; not the real one.
package atg.targeting.rules;

import atg.naming.NameResolver;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryItemDescriptor;

/**
 * A node of a rule: a tree, a target property or a constant.
 */
public abstract class RuleNode {

  /**
   * Builds the repository query of this rule for items of the type, converting constants to
   * the types of the properties they are compared with.
   */
  public Query createQueryWithConversion(NameResolver pResolver, RepositoryItemDescriptor pItemDescriptor,
    QueryBuilder pBuilder) throws RuleException {
    throw new RuleException(getClass().getSimpleName() + " is not a condition");
  }
}
