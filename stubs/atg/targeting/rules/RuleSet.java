// Stand-in for atg.targeting.rules.RuleSet, the platform's rule set; not the real one.
package atg.targeting.rules;

import atg.naming.NameResolver;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryItemDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Accept rules; an item is accepted when any of them accepts it.
 */
public class RuleSet {

  private final List<RuleNode> mAccepts = new ArrayList<RuleNode>();
  private RuleNode mRules;

  /** Adds an accept rule. */
  public void addAccept(RuleNode pRule) {
    mAccepts.add(pRule);
  }

  /** Combines the accept rules into the rule that getRules returns; the flag is not used here. */
  public void updateRules(boolean pForce) {
    RuleTree rules = new RuleTree() {
      public Query createQueryWithConversion(NameResolver pResolver, RepositoryItemDescriptor pItemDescriptor,
        QueryBuilder pBuilder) throws RuleException {
        return pBuilder.createOrQuery(createChildQueries(pResolver, pItemDescriptor, pBuilder));
      }
    };
    mAccepts.forEach(rules::addNode);
    mRules = rules;
  }

  /** Returns the combined rule, once updateRules has run. */
  public RuleNode getRules() {
    return mRules;
  }
}
