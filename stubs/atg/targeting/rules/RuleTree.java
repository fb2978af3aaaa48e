// Stand-in for atg.targeting.rules.RuleTree, the platform's rule tree; not the real one.
package atg.targeting.rules;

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
}
