/*
 * Checks how Jackson reads the advisor's JSON inputs into configuration, script reply and filter
 * classes, and how filters and retrieval results are copied or merged. A shared ObjectMapper with
 * the Java time module reads inputs written with single quotes and converted before parsing. Each
 * test builds its input inline and asserts on the resulting getters.
 */
package org.yb.perf_advisor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.InvalidTypeIdException;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.time.Instant;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.yb.perf_advisor.configs.UniverseConfig;
import org.yb.perf_advisor.filters.PerformanceRecommendationFilter;
import org.yb.perf_advisor.filters.StateChangeAuditInfoFilter;
import org.yb.perf_advisor.models.PerformanceRecommendation;
import org.yb.perf_advisor.models.PerformanceRecommendation.RecommendationType;
import org.yb.perf_advisor.responses.PerfAdvisorScriptResponse;
import org.yb.perf_advisor.responses.RangeShardingRecommendationData;
import org.yb.perf_advisor.responses.RecommendationsRetrievalResult;
import org.yb.perf_advisor.responses.UnusedIndexesRecommendationData;

class JsonReadingTest {
  /**
   * JavaTimeModule is registered so createdInstantBefore can be read from an ISO-8601 string into
   * an Instant; plain Jackson can't read java.time types.
   */
  private final ObjectMapper mapper = new ObjectMapper().registerModule(new JavaTimeModule());
  /**
   * JUnit creates a new instance for each test method by default, so every test gets fresh ids.
   */
  private final UUID customer = UUID.randomUUID();
  private final UUID universe = UUID.randomUUID();

  /**
   * Swaps each single quote for a double quote so JSON can be written inside Java strings; values
   * therefore can't contain apostrophes.
   */
  private static String json(String singleQuoted) {
    return singleQuoted.replace('\'', '"');
  }

  @Test
  void universeConfigWithNodesAndScriptConfig() throws Exception {
    // Node n2 leaves out sshPort and k8sNamespace, showing those fields may be omitted.
    UniverseConfig config = mapper.readValue(json("{'customerUUUID': '" + customer
        + "', 'universeUUID': '" + universe + "', 'universeNodeConfigList': ["
        + "{'nodeName': 'n1', 'nodePrivateIp': '127.0.0.1', 'sshPort': 22, 'k8sNamespace': 'ns'},"
        + "{'nodeName': 'n2', 'nodePrivateIp': '127.0.0.2'}],"
        + "'perfAdvisorScriptConfig': {'databases': ['db1', 'db2'], 'databasePort': 5433,"
        + " 'recommendationTypes': ['UNUSED_INDEX']}}"), UniverseConfig.class);

    assertEquals(customer, config.getCustomerUUID());
    assertEquals(universe, config.getUniverseUUID());
    assertEquals(2, config.getUniverseNodeConfigList().size());
    assertEquals("127.0.0.2", config.getUniverseNodeConfigList().get(1).getNodePrivateIp());
    assertEquals("ns", config.getUniverseNodeConfigList().get(0).getK8sNamespace());
    assertEquals(List.of("db1", "db2"), config.getPerfAdvisorScriptConfig().getDatabases());
    assertEquals(5433, config.getPerfAdvisorScriptConfig().getDatabasePort());
    assertEquals(List.of(RecommendationType.UNUSED_INDEX),
        config.getPerfAdvisorScriptConfig().getRecommendationTypes());
    // enableYsqlAuth is absent from the JSON and comes back null rather than false, so it is held
    // as a boxed value.
    assertNull(config.getPerfAdvisorScriptConfig().getEnableYsqlAuth());
  }

  @Test
  void scriptResponsePicksSubtypeByRecommendationType() throws Exception {
    // One item template; IDX is replaced for each entry, so both entries share database and table
    // but differ in index name.
    String item = "'recommendation_type_data_items': [{'database_name': 'db1',"
        + " 'recommendation_data': {'table_name': 't1', 'index_name': 'IDX'}}]";
    PerfAdvisorScriptResponse response = mapper.readValue(json("{'timestamp': 'now', 'data': ["
        + "{'recommendation_type': 'UNUSED_INDEX', " + item.replace("IDX", "ix_unused") + "},"
        + "{'recommendation_type': 'RANGE_SHARDING', " + item.replace("IDX", "ix_ts") + "}]}"),
        PerfAdvisorScriptResponse.class);

    // The subtype is chosen from recommendation_type, so the same item shape maps to
    // UnusedIndexesRecommendationData or RangeShardingRecommendationData.
    UnusedIndexesRecommendationData unused =
        assertInstanceOf(UnusedIndexesRecommendationData.class, response.getData().get(0));
    assertEquals("UNUSED_INDEX", unused.getRecommendationType());
    assertEquals("db1", unused.getRecommendationTypeDataItems().get(0).getDatabaseName());
    assertEquals("ix_unused",
        unused.getRecommendationTypeDataItems().get(0).getRecommendationData().getIndexName());
    RangeShardingRecommendationData rangeSharding =
        assertInstanceOf(RangeShardingRecommendationData.class, response.getData().get(1));
    assertEquals("t1",
        rangeSharding.getRecommendationTypeDataItems().get(0).getRecommendationData().getTableName());

    // An unknown recommendation_type has no subtype and fails with InvalidTypeIdException instead
    // of being skipped.
    assertThrows(InvalidTypeIdException.class, () -> mapper.readValue(
        json("{'data': [{'recommendation_type': 'OTHER'}]}"), PerfAdvisorScriptResponse.class));
  }

  @Test
  void filtersFromJsonAndCopies() throws Exception {
    UUID first = UUID.randomUUID();
    UUID second = UUID.randomUUID();
    // The JSON uses the singular key state with one value, which the filter reads into its states
    // set.
    PerformanceRecommendationFilter filter = mapper.readValue(json("{'ids': ['" + first + "', '"
        + second + "'], 'types': ['RANGE_SHARDING'], 'state': 'HIDDEN', 'priorities': ['LOW'],"
        + " 'isStale': false, 'createdInstantBefore': '2026-01-02T03:04:05Z'}"),
        PerformanceRecommendationFilter.class);
    assertEquals(Set.of(first, second), filter.getIds());
    assertEquals(Set.of(RecommendationType.RANGE_SHARDING), filter.getTypes());
    assertEquals(Set.of(PerformanceRecommendation.RecommendationState.HIDDEN), filter.getStates());
    assertEquals(Set.of(PerformanceRecommendation.RecommendationPriority.LOW), filter.getPriorities());
    assertEquals(false, filter.getIsStale());
    assertEquals(Instant.parse("2026-01-02T03:04:05Z"), filter.getCreatedInstantBefore());

    // toBuilder copies the filter; the assertNotSame checks require each copied set to be a
    // distinct object from the original's, not a shared reference.
    PerformanceRecommendationFilter copy = filter.toBuilder().customerId(customer).build();
    assertEquals(customer, copy.getCustomerId());
    assertEquals(filter.getIds(), copy.getIds());
    assertNotSame(filter.getIds(), copy.getIds());
    assertNotSame(filter.getTypes(), copy.getTypes());
    assertNotSame(filter.getStates(), copy.getStates());
    assertNotSame(filter.getPriorities(), copy.getPriorities());

    StateChangeAuditInfoFilter auditFilter = mapper.readValue(
        json("{'id': '" + first + "', 'userId': '" + second + "'}"), StateChangeAuditInfoFilter.class);
    // The audit filter likewise reads a single id key into its ids set.
    assertEquals(Set.of(first), auditFilter.getIds());
    StateChangeAuditInfoFilter auditCopy = auditFilter.toBuilder().customerId(customer).build();
    assertEquals(customer, auditCopy.getCustomerId());
    assertEquals(second, auditCopy.getUserId());
    assertNotSame(auditFilter.getIds(), auditCopy.getIds());
  }

  @Test
  void appendMergesOneTypeAndRefusesTwo() {
    // Distinct entityNames make the two recommendations distinguishable when the merged list is
    // compared.
    PerformanceRecommendation a = new PerformanceRecommendation().setEntityNames("a");
    PerformanceRecommendation b = new PerformanceRecommendation().setEntityNames("b");
    RecommendationsRetrievalResult unusedA = RecommendationsRetrievalResult.builder()
        .recommendationType(RecommendationType.UNUSED_INDEX).recommendations(List.of(a)).build();
    RecommendationsRetrievalResult unusedB = RecommendationsRetrievalResult.builder()
        .recommendationType(RecommendationType.UNUSED_INDEX).recommendations(List.of(b)).build();

    // Merging two results of the same type concatenates their lists in argument order and leaves
    // error false.
    RecommendationsRetrievalResult merged =
        RecommendationsRetrievalResult.appendRecommendationsRetrievalResult(unusedA, unusedB);
    assertEquals(List.of(a, b), merged.getRecommendations());
    assertEquals(RecommendationType.UNUSED_INDEX, merged.getRecommendationType());
    assertEquals(false, merged.getError());

    // Merging results of different types sets error to true and leaves the recommendations null.
    RecommendationsRetrievalResult error = RecommendationsRetrievalResult
        .appendRecommendationsRetrievalResult(unusedA, RecommendationsRetrievalResult.builder()
            .recommendationType(RecommendationType.RANGE_SHARDING).recommendations(List.of()).build());
    assertTrue(error.getError());
    assertNull(error.getRecommendations());
  }
}
