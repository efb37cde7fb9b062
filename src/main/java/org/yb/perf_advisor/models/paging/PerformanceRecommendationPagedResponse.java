/*
 * Concrete page of recommendations that DbUtils.performPagedQuery can instantiate reflectively.
 */
package org.yb.perf_advisor.models.paging;

import org.yb.perf_advisor.models.PerformanceRecommendation;

public class PerformanceRecommendationPagedResponse extends PagedResponse<PerformanceRecommendation> {
}
