package org.yb.perf_advisor.models.paging;

import java.util.List;

import lombok.Data;

/**
 * One page of entities, whether pages come before and after it, and how many rows match in all.
 */
@Data
public class PagedResponse<T> {
  private List<T> entities;
  private boolean hasNext;
  private boolean hasPrev;
  /**
   * Counted before offset and limit apply, so it covers every matching row.
   */
  private int totalCount;
}
