// Stand-in for atg.targeting.rules.RuleTree, the platform's rule tree; not the real one.
package atg.targeting.rules;

import atg.naming.NameResolver;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryItemDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule node with child nodes.
 */
public abstract class RuleTree extends RuleNode {

  private final List<RuleNode> mNodes = new ArrayList<RuleNode>();

  /** Adds a child node. */
  public void addNode(RuleNode pNode) {
    mNodes.add(pNode);
  }

  /** Returns the child nodes. */
  public List<RuleNode> getNodes() {
    return mNodes;
  }

  /** Returns the queries of the child nodes, in order. */
  protected Query[] createChildQueries(NameResolver pResolver, RepositoryItemDescriptor pItemDescriptor,
    QueryBuilder pBuilder) throws RuleException {
    Query[] queries = new Query[mNodes.size()];
    for (int i = 0; i < queries.length; i++)
      queries[i] = mNodes.get(i).createQueryWithConversion(pResolver, pItemDescriptor, pBuilder);
    return queries;
  }
}
