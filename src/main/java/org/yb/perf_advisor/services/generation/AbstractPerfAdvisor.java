/*
 * Lets a subclass override only the parsers it uses and inherit defaults for the rest; it stays
 * abstract because both list-returning recommendation methods of the interface are left to
 * subclasses.
 */
package org.yb.perf_advisor.services.generation;

import java.util.List;

import org.yb.perf_advisor.configs.UniverseConfig;
import org.yb.perf_advisor.responses.PerfAdvisorScriptResponse;
import org.yb.perf_advisor.responses.RecommendationsRetrievalResult;

/*
Abstract base for PerfAdvisorInterface implementations. The recommendation
parsers below return null by default.
*/
public abstract class AbstractPerfAdvisor implements PerfAdvisorInterface {
  public RecommendationsRetrievalResult parseAndFetchRangeShardingRecommendations(
      UniverseConfig universeConfig,
      List<PerfAdvisorScriptResponse> perfAdvisorScriptResponseList) {
    // Callers get no result object from a subclass that keeps this default, so they must check for
    // null.
    return null;
  }
  public RecommendationsRetrievalResult parseAndFetchUnusedIndexRecommendations(
      UniverseConfig universeConfig,
      List<PerfAdvisorScriptResponse> perfAdvisorScriptResponseList) {
    return null;
  }
}
