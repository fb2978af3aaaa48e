// Stand-in for atg.web.collection.CollectionUtils, the platform's collection helpers; not the real one.
package atg.web.collection;

import atg.nucleus.GenericService;

import java.util.List;
import java.util.StringTokenizer;

/**
 * Collection helpers.
 */
public class CollectionUtils {

  /**
   * Moves elements by the "from:to,from:to" pairs in turn; a "to" past the end moves the
   * element to the end.
   */
  public static void reorderList(String pEncodedIndices, List pList, GenericService pLogger) {
    StringTokenizer pairs = new StringTokenizer(pEncodedIndices, ",");
    while (pairs.hasMoreTokens()) {
      String[] pair = pairs.nextToken().split(":");
      int from = Integer.parseInt(pair[0].trim());
      int to = Integer.parseInt(pair[1].trim());
      Object element = pList.remove(from);
      pList.add(Math.min(to, pList.size()), element);
      if (pLogger != null && pLogger.isLoggingDebug())
        pLogger.logDebug("moved element " + from + " to " + to);
    }
  }
}
