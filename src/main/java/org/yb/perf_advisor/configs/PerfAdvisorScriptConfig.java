/*
 * Immutable settings for the advisor script: target databases, user, port, which recommendation
 * types to run, and auth and TLS flags. Jackson builds it through the Lombok builder and ignores
 * unknown JSON keys.
 */
package org.yb.perf_advisor.configs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;
import org.yb.perf_advisor.models.PerformanceRecommendation;

@Value
@AllArgsConstructor
@Builder(toBuilder = true)
@Jacksonized
@JsonIgnoreProperties(ignoreUnknown = true)
public class PerfAdvisorScriptConfig {
  List<String> databases;
  String databaseUser;
  /**
   * A primitive, so a port missing from the JSON reads as 0.
   */
  int databasePort;
  List<PerformanceRecommendation.RecommendationType> recommendationTypes;
  /**
   * Boxed, so a flag missing from the JSON stays null rather than false.
   */
  Boolean enableYsqlAuth;
  Boolean enableTlsClient;
}
