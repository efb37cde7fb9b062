/*
 * Top-level JSON reply holding a timestamp string and a list of per-type recommendation data, each
 * resolved to a subtype by its recommendation_type.
 */
package org.yb.perf_advisor.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PerfAdvisorScriptResponse {
  @JsonProperty("data")
  List<RecommendationTypeData> data;

  @JsonProperty("timestamp")
  String timestamp;

  public List<RecommendationTypeData> getData() {
    return data;
  }

  public String getTimestamp() {
    return timestamp;
  }
}
