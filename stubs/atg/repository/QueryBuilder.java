// Stand-in for atg.repository.QueryBuilder, the platform's query builder; not the real one.
package atg.repository;

import java.util.Objects;

/**
 * Builds queries over items.
 */
public class QueryBuilder {

  /**
   * Returns a query for items whose property equals the value.
   */
  public Query createEqualsQuery(String pPropertyName, Object pValue) {
    return pItem -> Objects.equals(pItem.getPropertyValue(pPropertyName), pValue);
  }

  /**
   * Returns a query for items that meet all the queries.
   */
  public Query createAndQuery(Query[] pQueries) {
    return pItem -> {
      for (Query query : pQueries)
        if (!query.matches(pItem))
          return false;
      return true;
    };
  }

  /**
   * Returns a query for items that meet any of the queries.
   */
  public Query createOrQuery(Query[] pQueries) {
    return pItem -> {
      for (Query query : pQueries)
        if (query.matches(pItem))
          return true;
      return false;
    };
  }
}
