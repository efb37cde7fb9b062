/*
 * Jackson model for RANGE_SHARDING recommendations: an entry whose recommendation_type is
 * RANGE_SHARDING is built as this subtype, and its item list pairs each database name with the
 * shared database recommendation fields.
 */
package org.yb.perf_advisor.responses;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.List;

@JsonTypeName(value = "RANGE_SHARDING")
public class RangeShardingRecommendationData extends RecommendationTypeData {
  @JsonProperty("recommendation_type_data_items")
  List<RangeShardingRecommendationDataItem> recommendationTypeDataItems;

  public List<RangeShardingRecommendationDataItem> getRecommendationTypeDataItems() {
    return recommendationTypeDataItems;
  }

  /**
   * Empty subclass giving this type its own name for the inherited database, schema, table, index
   * and comment fields.
   */
  public static class RecommendationData extends BaseDBRecommendationData {
  }

  public static class RangeShardingRecommendationDataItem {
    @JsonProperty("database_name")
    public String databaseName;

    @JsonProperty("recommendation_data")
    public RecommendationData recommendationData;

    public String getDatabaseName() {
      return databaseName;
    }

    public RecommendationData getRecommendationData() {
      return recommendationData;
    }
  }
}
