/*
 * Tests the Utils helpers: a new recommendation takes its entity type, text and priority from its
 * RecommendationType and its ids from the universe config; the script statements return the
 * expected indexes when run on the test PostgreSQL database; and resource paths resolve or fail.
 */
package org.yb.perf_advisor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.yb.perf_advisor.configs.UniverseConfig;
import org.yb.perf_advisor.example.PerfAdvisorExample;
import org.yb.perf_advisor.models.PerformanceRecommendation;
import org.yb.perf_advisor.models.PerformanceRecommendation.RecommendationType;

class UtilsTest {

  @Test
  void createPerformanceRecommendationTakesTypeAndConfig() {
    // Only the two ids are set, since those are all createPerformanceRecommendation takes from the
    // config in this test.
    UniverseConfig config = UniverseConfig.builder()
        .customerUUID(UUID.randomUUID()).universeUUID(UUID.randomUUID()).build();
    Instant now = Instant.now();
    PerformanceRecommendation recommendation = Utils.createPerformanceRecommendation(config,
        RecommendationType.RANGE_SHARDING, "ix_ts", "hash sharded", Map.of("k", "v"), now);

    // A new recommendation starts OPEN and not stale, whatever its type.
    assertEquals(PerformanceRecommendation.RecommendationState.OPEN,
        recommendation.getRecommendationState());
    assertEquals(false, recommendation.getIsStale());
    assertEquals(RecommendationType.RANGE_SHARDING.getEntityType(), recommendation.getEntityType());
    assertEquals(RecommendationType.RANGE_SHARDING.getRecommendation(),
        recommendation.getRecommendation());
    assertEquals(RecommendationType.RANGE_SHARDING.getRecommendationPriority(),
        recommendation.getRecommendationPriority());
    assertEquals(config.getCustomerUUID(), recommendation.getCustomerId());
    assertEquals(config.getUniverseUUID(), recommendation.getUniverseId());
    assertEquals(now, recommendation.getRecommendationTimestamp());
  }

  /**
   * findParents collects every node under data that has an index_name field, however deeply
   * nested; sorting makes the comparison independent of the order of the script's rows.
   */
  private static List<String> indexes(JsonNode reply, String table) {
    return reply.path("data").findParents("index_name").stream()
        .filter(item -> item.path("table_name").asText().equals(table))
        .map(item -> item.path("index_name").asText()).sorted().toList();
  }

  @Test
  void scriptQueryStatementsRunOnPostgres() throws Exception {
    // Dropping first clears a probe table left over by an earlier run that stopped before its
    // finally block.
    TestDb.DATABASE.sqlUpdate("drop table if exists script_probe").execute();
    TestDb.DATABASE.sqlUpdate("create table script_probe (id int, created_at timestamp)").execute();
    TestDb.DATABASE.sqlUpdate("create index script_probe_id on script_probe (id)").execute();
    TestDb.DATABASE.sqlUpdate("create index script_probe_created on script_probe (created_at)")
        .execute();
    ObjectMapper mapper = new ObjectMapper();
    List<String> statements = Utils.getScriptQueryStatements();
    try {
      // The types list gives one SQL type per value, in the same order; the bigint value is passed
      // as 0L to match its declared type.
      JsonNode unused = mapper.readTree(PerfAdvisorExample.runScriptStatement(TestDb.CONFIG,
          statements.get(0), List.of("text", "text", "bigint"), "UNUSED_INDEX", "unused", 0L));
      assertEquals("UNUSED_INDEX", unused.path("recommendation_type").asText());
      // Both new indexes of the probe table appear in the unused-index reply.
      assertEquals(List.of("script_probe_created", "script_probe_id"),
          indexes(unused, "script_probe"));

      JsonNode rangeSharding = mapper.readTree(PerfAdvisorExample.runScriptStatement(TestDb.CONFIG,
          statements.get(1), List.of("text", "text", "oid", "oid", "text", "text"),
          "RANGE_SHARDING", "timestamp index", 1114L, 1184L, "%(", ")%"));
      assertEquals("RANGE_SHARDING", rangeSharding.path("recommendation_type").asText());
      // Only the index on the timestamp column comes back, not the one on id.
      assertEquals(List.of("script_probe_created"), indexes(rangeSharding, "script_probe"));
    } finally {
      // The probe table is dropped even when an assertion fails, so the shared database is left as
      // it was.
      TestDb.DATABASE.sqlUpdate("drop table script_probe").execute();
    }
  }

  @Test
  void resourceAbsolutePathResolvesExistingAndRefusesMissing() throws Exception {
    // application.conf must resolve to an existing regular file, while a missing resource makes
    // getResourceAbsolutePath throw NullPointerException.
    assertTrue(Files.isRegularFile(Path.of(Utils.getResourceAbsolutePath("application.conf"))));
    assertThrows(NullPointerException.class, () -> Utils.getResourceAbsolutePath("missing.conf"));
  }
}
