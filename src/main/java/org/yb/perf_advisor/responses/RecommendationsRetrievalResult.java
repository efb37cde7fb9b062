/*
 * Holds recommendations of one type fetched together, built through Lombok's builder, with a
 * helper that merges two such results.
 */
package org.yb.perf_advisor.responses;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yb.perf_advisor.models.PerformanceRecommendation;

@Data
@Builder(builderClassName = "RecommendationsRetrievalResultBuilder")
public final class RecommendationsRetrievalResult {

  private static final Logger log =
    LoggerFactory.getLogger(RecommendationsRetrievalResult.class);
  private final List<PerformanceRecommendation> recommendations;
  private final PerformanceRecommendation.RecommendationType recommendationType;

  /**
   * Left false unless the builder is given error(true).
   */
  @Builder.Default private final Boolean error = false;

  public static RecommendationsRetrievalResult appendRecommendationsRetrievalResult(
          RecommendationsRetrievalResult recommendationsRetrievalResultA,
          RecommendationsRetrievalResult recommendationsRetrievalResultB) {
    // Enum types are compared by identity; when they differ the merge is refused and a result with
    // only the error flag set is returned.
    if (recommendationsRetrievalResultA.recommendationType != recommendationsRetrievalResultB.recommendationType) {
      log.error("Failed to append RecommendationsRetrievalResults");
      return RecommendationsRetrievalResult.builder().error(true).build();
    }
    // A new list leaves both inputs untouched and keeps A's items before B's, e.g. 2 and 3 items
    // give 5; the merged result does not carry over either input's error flag.
    List<PerformanceRecommendation> mergedRecommendationsList = new ArrayList<>();
    mergedRecommendationsList.addAll(recommendationsRetrievalResultA.recommendations);
    mergedRecommendationsList.addAll(recommendationsRetrievalResultB.recommendations);
    return RecommendationsRetrievalResult.builder()
            .recommendations(mergedRecommendationsList)
            .recommendationType(recommendationsRetrievalResultA.recommendationType)
            .build();
  }
}
