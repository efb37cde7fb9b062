/*
 * Fixes PagedQuery's filter and sort types for recommendations, as a non-generic class.
 */
package org.yb.perf_advisor.models.paging;

import org.yb.perf_advisor.filters.PerformanceRecommendationFilter;
import org.yb.perf_advisor.models.PerformanceRecommendation;

public class PerformanceRecommendationPagedQuery extends PagedQuery<PerformanceRecommendationFilter, PerformanceRecommendation.SortBy> {
}
