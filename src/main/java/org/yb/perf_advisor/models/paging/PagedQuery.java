package org.yb.perf_advisor.models.paging;

import lombok.Data;

/**
 * A page request: the filter, the property to sort by and its direction, how many rows to skip and
 * how many to return (0 for all).
 */
@Data
public class PagedQuery<F, S extends Enum<S>> {

  public enum SortDirection {
    ASC,
    DESC
  }

  private F filter;
  /**
   * Must be set for a paged query, which calls name() on it without a null check.
   */
  private S sortBy;
  private SortDirection direction = SortDirection.ASC;
  private int offset;
  private int limit;
}
