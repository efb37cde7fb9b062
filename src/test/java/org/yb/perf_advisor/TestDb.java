package org.yb.perf_advisor;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import io.ebean.Database;

import java.util.Map;

import org.yb.perf_advisor.configs.UniverseConfig;
import org.yb.perf_advisor.example.PerfAdvisorExample;
import org.yb.perf_advisor.models.PerformanceRecommendation;

/**
 * The tests' PostgreSQL database, created once the way the README example creates it.
 */
public final class TestDb {
  public static final Config CONFIG = ConfigFactory.load();
  /**
   * Created when the class first loads, so all tests in one JVM share one registered database.
   */
  public static final Database DATABASE = PerfAdvisorExample.createDatabase(CONFIG);

  private TestDb() {
  }

  /**
   * Deletes every recommendation; their audit rows go with them.
   */
  public static void clean() {
    DATABASE.sqlUpdate("delete from performance_recommendation").execute();
  }

  public static PerformanceRecommendation recommendation(
      UniverseConfig universe, PerformanceRecommendation.RecommendationType type, String names) {
    // The timestamp is left null, for the service to set on save.
    return Utils.createPerformanceRecommendation(universe, type, names, "observed on " + names,
        Map.of("table", "t1"), null);
  }
}
