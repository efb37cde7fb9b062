/*
 * Static helpers for the performance advisor. They resolve a classpath resource to a filesystem
 * path, build a fresh recommendation from a universe config and a recommendation type, give the
 * current instant cut to microseconds, and supply two parameterized SQL statements. The helpers
 * share no state and can be called in any order.
 */
package org.yb.perf_advisor;

import java.net.URISyntaxException;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.yb.perf_advisor.configs.UniverseConfig;
import org.yb.perf_advisor.models.PerformanceRecommendation;

/**
 * Utility class
 */
public class Utils {
  /**
   * A resource that cannot be found makes requireNonNull throw NullPointerException. A resource
   * URI whose scheme has no installed filesystem provider, such as one inside a jar, makes
   * Paths.get throw FileSystemNotFoundException.
   */
  public static String getResourceAbsolutePath(String filename) throws FileSystemNotFoundException,
      URISyntaxException {
    return Paths.get(Objects.requireNonNull(Utils.class.getClassLoader()
        .getResource(filename)).toURI()).toString();
  }

  /**
   * Returns a PerformanceRecommendation instance
   * @param config UniverseConfig
   * @param recommendationType RecommendationType
   * @param entityNames Entity names
   * @param observation Observation
   * @param recommendationInfo Recommendation information
   * @param recommendationTimestamp Recommendation timestamp
   * @return a new open, non-stale recommendation
   */
  public static PerformanceRecommendation createPerformanceRecommendation(UniverseConfig config,
                                                      PerformanceRecommendation.RecommendationType recommendationType,
                                                      String entityNames, String observation,
                                                      Map<String, Object> recommendationInfo,
                                                      Instant recommendationTimestamp) {
    // Entity type, recommendation text and priority all come from the recommendation type. The
    // state is always OPEN and isStale is always false, so callers supply only the entity names,
    // observation, info map and timestamp.
    return new PerformanceRecommendation()
        .setCustomerId(config.getCustomerUUID())
        .setUniverseId(config.getUniverseUUID())
        .setEntityType(recommendationType.getEntityType())
        .setEntityNames(entityNames)
        .setObservation(observation)
        .setRecommendation(recommendationType.getRecommendation())
        .setRecommendationType(recommendationType)
        .setRecommendationState(PerformanceRecommendation.RecommendationState.OPEN)
        .setRecommendationPriority(recommendationType.getRecommendationPriority())
        .setRecommendationTimestamp(recommendationTimestamp)
        .setRecommendationInfo(recommendationInfo)
        .setIsStale(false);
  }

  public static Instant nowTruncatedToMicros() {
    // Drops digits below microseconds, so 12:00:00.123456789Z becomes 12:00:00.123456Z.
    return Instant.now().truncatedTo(ChronoUnit.MICROS);
  }

  public static List<String> getScriptQueryStatements() {
    // Callers must bind the positional placeholders. In both queries $1 becomes
    // recommendation_type and $2 becomes each row's comment, and jsonb_agg folds all matches into
    // one json_response row whose data is null when nothing matches. The first query lists indexes
    // whose idx_scan equals $3. The second lists index columns whose type OID is $3 or $4 and
    // whose index definition matches the LIKE pattern $5, column name, $6.
    return Arrays.asList(
        "select to_json(t2) as json_response from (select jsonb_agg(t1) as data, $1 " +
            "as recommendation_type from (select current_database() as database_name, " +
            "current_schema() as schema_name, relname as table_name, indexrelname as " +
            "index_name, pg_get_indexdef(indexrelid) as index_command, $2 as comment from " +
            "pg_stat_user_indexes where idx_scan = $3) as t1) as t2",
        "select to_json(t2) as json_response from (select jsonb_agg(t1) as data, $1 as " +
            "recommendation_type from (select current_database() as database_name, " +
            "current_schema() as schema_name, c.relname as table_name, h.relname as index_name, " +
            "h.pg_get_indexdef as index_command, $2 as comment from " +
            "(select relname, i.indrelid tableid, i.indoption, pg_get_indexdef(i.indexrelid), " +
            "a.attname from pg_class c, pg_attribute a, pg_index i where " +
            "c.oid = i.indexrelid and a.attrelid = c.oid and a.atttypid in ($3, $4) and " +
            "pg_get_indexdef(i.indexrelid) like $5 || a.attname || $6) h, pg_class c where " +
            "c.oid = h.tableid) as t1) as t2"
    );
  }
}
