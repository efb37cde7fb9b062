/*
 * Read-only holder for one database-level recommendation, filled by Jackson from snake_case JSON
 * keys such as database_name and index_command; with no setters, the annotated private fields are
 * set directly during deserialization.
 */
package org.yb.perf_advisor.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Extended by the empty RecommendationData classes nested in each recommendation type.
 */
public class BaseDBRecommendationData {
  @JsonProperty("database_name")
  private String databaseName;

  @JsonProperty("schema_name")
  private String schemaName;

  @JsonProperty("table_name")
  private String tableName;

  @JsonProperty("index_name")
  private String indexName;

  @JsonProperty("index_command")
  private String indexCommand;

  @JsonProperty("comment")
  private String comment;

  public String getDatabaseName() {
    return databaseName;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public String getTableName() {
    return tableName;
  }

  public String getIndexName() {
    return indexName;
  }

  public String getIndexCommand() {
    return indexCommand;
  }

  public String getComment() {
    return comment;
  }
}
