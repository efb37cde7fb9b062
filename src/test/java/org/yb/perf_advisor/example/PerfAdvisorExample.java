/*
 * Shows the calling side end to end against the PostgreSQL database configured under
 * perf_advisor.example.db. It registers the Ebean database the services look up by name, runs the
 * first script statement over plain JDBC, turns each returned item into an UNUSED_INDEX
 * recommendation and saves them. It then lists them by customer, resolves the first as a random
 * user, prints the customer's audit rows and deletes the customer's recommendations. The tests
 * reuse its static helpers.
 */
package org.yb.perf_advisor.example;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import io.ebean.Database;
import io.ebean.DatabaseFactory;
import io.ebean.config.DatabaseConfig;
import io.ebean.datasource.DataSourceConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.yb.perf_advisor.Utils;
import org.yb.perf_advisor.configs.UniverseConfig;
import org.yb.perf_advisor.filters.PerformanceRecommendationFilter;
import org.yb.perf_advisor.filters.StateChangeAuditInfoFilter;
import org.yb.perf_advisor.models.PerformanceRecommendation;
import org.yb.perf_advisor.models.StateChangeAuditInfo;
import org.yb.perf_advisor.models.paging.StateChangeAuditInfoPagedQuery;
import org.yb.perf_advisor.responses.BaseDBRecommendationData;
import org.yb.perf_advisor.services.db.BeanValidator;
import org.yb.perf_advisor.services.db.PerfAdvisorServiceBase;
import org.yb.perf_advisor.services.db.PerformanceRecommendationService;
import org.yb.perf_advisor.services.db.StateChangeAuditInfoService;

/**
 * The caller's part, as the README shows it: finds the unused indexes of the advisor's own
 * database, stores a recommendation for each, resolves one as a user and deletes them again.
 */
public class PerfAdvisorExample {

  /**
   * Creates and registers the Ebean database that the services' Config constructors look up by
   * name, and applies the shipped schema.
   */
  public static Database createDatabase(Config config) {
    Config db = config.getConfig("perf_advisor.example.db");
    DataSourceConfig dataSource = new DataSourceConfig();
    dataSource.setUrl(db.getString("url"));
    dataSource.setUsername(db.getString("user"));
    dataSource.setPassword(db.getString("password"));
    DatabaseConfig databaseConfig = new DatabaseConfig();
    // Must equal what PerfAdvisorServiceBase reads from EBEAN_SERVER_SETTING, or DB.byName in the
    // services' Config constructors won't find this database.
    databaseConfig.setName(config.getString(PerfAdvisorServiceBase.EBEAN_SERVER_SETTING));
    databaseConfig.setDataSourceConfig(dataSource);
    // Only these two entity classes are mapped for this database.
    databaseConfig.addClass(PerformanceRecommendation.class);
    databaseConfig.addClass(StateChangeAuditInfo.class);
    databaseConfig.setRunMigration(true);
    return DatabaseFactory.create(databaseConfig);
  }

  /**
   * Runs a script statement the typed way: PREPARE with the parameter types, then EXECUTE with the
   * values bound in order. The connection sends simple queries, so that the driver binds the values
   * into EXECUTE, which takes no server-side parameters. Returns the statement's json_response.
   */
  public static String runScriptStatement(Config config, String statement,
                                          List<String> types, Object... values)
      throws SQLException {
    Config db = config.getConfig("perf_advisor.example.db");
    Properties properties = new Properties();
    properties.setProperty("user", db.getString("user"));
    properties.setProperty("password", db.getString("password"));
    properties.setProperty("preferQueryMode", "simple");
    try (Connection connection = DriverManager.getConnection(db.getString("url"), properties);
         Statement prepare = connection.createStatement()) {
      // The statement text is joined into PREPARE as is, and types must list one SQL type for each
      // numbered parameter of the statement, in order.
      prepare.execute("PREPARE script_statement(" + String.join(", ", types) + ") AS "
          + statement);
      // One placeholder per value; three values give EXECUTE script_statement(?, ?, ?).
      String placeholders = String.join(", ", Collections.nCopies(values.length, "?"));
      try (PreparedStatement execute =
               connection.prepareStatement("EXECUTE script_statement(" + placeholders + ")")) {
        for (int i = 0; i < values.length; i++) {
          // JDBC parameter indexes start at 1, hence i + 1.
          execute.setObject(i + 1, values[i]);
        }
        try (ResultSet resultSet = execute.executeQuery()) {
          // Only the first row's json_response is read.
          resultSet.next();
          return resultSet.getString("json_response");
        }
      }
    }
  }

  public static void main(String[] args) throws Exception {
    Config config = ConfigFactory.load();
    // The returned Database isn't kept; registering it under the configured name is what the
    // services' Config constructors rely on.
    createDatabase(config);
    BeanValidator beanValidator = new BeanValidator();
    // The audit service is built first because the recommendation service takes it as a
    // constructor argument.
    StateChangeAuditInfoService auditService = new StateChangeAuditInfoService(config, beanValidator);
    PerformanceRecommendationService recommendationService =
        new PerformanceRecommendationService(config, beanValidator, auditService);

    String reply = runScriptStatement(config, Utils.getScriptQueryStatements().get(0),
        List.of("text", "text", "bigint"), "UNUSED_INDEX", "Index was never scanned", 0L);
    System.out.println("Script reply: " + reply);

    UniverseConfig universe = UniverseConfig.builder()
        .customerUUID(UUID.randomUUID()).universeUUID(UUID.randomUUID()).build();
    ObjectMapper mapper = new ObjectMapper();
    List<PerformanceRecommendation> recommendations = new ArrayList<>();
    // path returns a missing node when data is absent, and iterating that runs the loop zero
    // times.
    for (JsonNode item : mapper.readTree(reply).path("data")) {
      BaseDBRecommendationData index = mapper.treeToValue(item, BaseDBRecommendationData.class);
      recommendations.add(Utils.createPerformanceRecommendation(universe,
          PerformanceRecommendation.RecommendationType.UNUSED_INDEX, index.getIndexName(),
          index.getComment() + ": " + index.getIndexName() + " on " + index.getTableName(),
          Map.of("index_command", index.getIndexCommand()), Utils.nowTruncatedToMicros()));
    }
    recommendationService.save(recommendations);
    System.out.println("Saved " + recommendations.size() + " recommendations");

    PerformanceRecommendationFilter customerFilter = PerformanceRecommendationFilter.builder()
        .customerId(universe.getCustomerUUID()).build();
    List<PerformanceRecommendation> listed = recommendationService.list(customerFilter);
    listed.forEach(recommendation -> System.out.println("Listed: "
        + recommendation.getRecommendationType() + " " + recommendation.getEntityNames() + " "
        + recommendation.getRecommendationState() + " at "
        + recommendation.getRecommendationTimestamp()));

    // Guards get(0) for the case where the script found no unused indexes.
    if (!listed.isEmpty()) {
      UUID userId = UUID.randomUUID();
      // The chaining setter changes the listed instance in place and returns it, so resolved is
      // the same object as listed.get(0).
      PerformanceRecommendation resolved = listed.get(0)
          .setRecommendationState(PerformanceRecommendation.RecommendationState.RESOLVED);
      recommendationService.save(List.of(resolved), userId);
      StateChangeAuditInfoPagedQuery auditQuery = new StateChangeAuditInfoPagedQuery();
      auditQuery.setFilter(StateChangeAuditInfoFilter.builder()
          .customerId(universe.getCustomerUUID()).build());
      // At most ten audit rows are fetched, starting from the first, since offset stays 0.
      auditQuery.setLimit(10);
      auditService.pagedList(auditQuery).getEntities().forEach(audit -> System.out.println(
          "Audit: " + audit.getFieldName() + " " + audit.getPreviousValue() + " -> "
              + audit.getUpdatedValue() + " by " + audit.getUserId()));
    }

    // The same customer filter is used, so every recommendation of this customer is removed; the
    // returned count is printed.
    System.out.println("Deleted " + recommendationService.delete(customerFilter)
        + " recommendations");
  }
}
