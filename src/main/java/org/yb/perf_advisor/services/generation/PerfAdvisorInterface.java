/*
 * Declares the two recommendation sources an advisor must supply, one from timeseries data and one
 * from database query data, each given a universe configuration.
 */
package org.yb.perf_advisor.services.generation;

import java.util.List;

import org.yb.perf_advisor.configs.UniverseConfig;
import org.yb.perf_advisor.responses.RecommendationsRetrievalResult;

public interface PerfAdvisorInterface {
  List<RecommendationsRetrievalResult> getTimeseriesDataBasedRecommendations(UniverseConfig universeConfig);
  List<RecommendationsRetrievalResult> getDBQueryDataBasedRecommendations(UniverseConfig universeConfig);
}
