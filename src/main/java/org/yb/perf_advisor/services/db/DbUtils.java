/*
 * Helpers for Ebean queries: one adds an optional IN condition, the other counts all matches, then
 * fetches one sorted, offset-limited page and fills a PagedResponse subclass with it.
 */
package org.yb.perf_advisor.services.db;

import io.ebean.ExpressionList;
import io.ebean.Query;

import java.util.Collection;
import java.util.List;

import org.yb.perf_advisor.models.paging.PagedQuery;
import org.yb.perf_advisor.models.paging.PagedResponse;

public class DbUtils {

  /**
   * Adds "property in values". Null values add no condition; an empty collection matches nothing.
   */
  public static <T> void appendInClause(ExpressionList<T> query, String property,
                                        Collection<?> values) {
    if (values == null) {
      return;
    }
    if (values.isEmpty()) {
      // The raw condition 1 = 0 is always false, so an empty value set returns no rows instead of
      // producing an empty IN list.
      query.raw("1 = 0");
    } else {
      query.in(property, values);
    }
  }

  /**
   * Runs one page of the query, sorted by the paged query's sortBy property.
   */
  public static <T, R extends PagedResponse<T>> R performPagedQuery(
      Query<T> query, PagedQuery<?, ?> pagedQuery, Class<R> responseClass) {
    // Counted before ordering and paging are applied, so totalCount covers every match, not just
    // this page.
    int totalCount = query.findCount();
    // sortBy must be set; its constant name is used directly as the property to order by.
    String sortBy = pagedQuery.getSortBy().name();
    if (pagedQuery.getDirection() == PagedQuery.SortDirection.DESC) {
      query.orderBy().desc(sortBy);
    } else {
      query.orderBy().asc(sortBy);
    }
    List<T> entities = query
        .setFirstRow(pagedQuery.getOffset())
        .setMaxRows(pagedQuery.getLimit())
        .findList();
    R response;
    try {
      response = responseClass.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("Can't create " + responseClass.getName(), e);
    }
    response.setEntities(entities);
    response.setTotalCount(totalCount);
    response.setHasPrev(pagedQuery.getOffset() > 0);
    // With offset 20, 10 rows returned and 35 matches, 30 < 35 so hasNext is true; at offset 30
    // with 5 rows, 35 < 35 is false.
    response.setHasNext(pagedQuery.getOffset() + entities.size() < totalCount);
    return response;
  }
}
