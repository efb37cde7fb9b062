/*
 * Immutable description of one universe for the advisor, built by Jackson through the Lombok
 * builder with unknown keys ignored. Utils.createPerformanceRecommendation copies its customer and
 * universe UUIDs into each recommendation it creates.
 */
package org.yb.perf_advisor.configs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.typesafe.config.Config;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

@Value
@AllArgsConstructor
@Builder(toBuilder = true)
@Jacksonized
@JsonIgnoreProperties(ignoreUnknown = true)
public class UniverseConfig {
  /**
   * Read only from the JSON key exactly as spelled in the annotation. Any other spelling is
   * dropped by ignoreUnknown and leaves this field null.
   */
  @JsonProperty("customerUUUID")
  UUID customerUUID;

  @JsonProperty("universeUUID")
  UUID universeUUID;

  @JsonProperty("universeNodeConfigList")
  List<? extends UniverseNodeConfigInterface> universeNodeConfigList;

  @JsonProperty("perfAdvisorScriptConfig")
  PerfAdvisorScriptConfig perfAdvisorScriptConfig;

  String perfAdvisorScriptDestPath;
  Config runtimeConfig;
}
