// Stand-in for atg.targeting.rules.AndRuleTree, the platform's conjunction rule; not the real one.
package atg.targeting.rules;

import atg.naming.NameResolver;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryItemDescriptor;

/**
 * Met when all its child conditions are met.
 */
public class AndRuleTree extends RuleTree {

  private String mTag;

  /** Sets the tag that names the rule's role. */
  public void setTag(String pTag) {
    mTag = pTag;
  }

  /** Returns the query that all children's queries must meet. */
  public Query createQueryWithConversion(NameResolver pResolver, RepositoryItemDescriptor pItemDescriptor,
    QueryBuilder pBuilder) throws RuleException {
    return pBuilder.createAndQuery(createChildQueries(pResolver, pItemDescriptor, pBuilder));
  }
}
