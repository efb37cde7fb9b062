/*
 * Base of the polymorphic recommendation data: Jackson reads recommendation_type to pick the
 * subclass registered under that name.
 */
package org.yb.perf_advisor.responses;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * visible = true keeps the type id in the data as well, so recommendationType is filled on the
 * chosen subclass instead of being consumed by type resolution.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "recommendation_type", visible = true)
@JsonSubTypes({
    @JsonSubTypes.Type(value = UnusedIndexesRecommendationData.class, name = "UNUSED_INDEX"),
    @JsonSubTypes.Type(value = RangeShardingRecommendationData.class, name = "RANGE_SHARDING"),
})
public class RecommendationTypeData {
  @JsonProperty("recommendation_type")
  public String recommendationType;

  public String getRecommendationType() {
    return this.recommendationType;
  }
}
