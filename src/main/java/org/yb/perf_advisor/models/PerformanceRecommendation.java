/*
 * Maps one stored recommendation for a customer's universe, with enums for the kind of database
 * object it concerns, its lifecycle state and its priority. Each RecommendationType constant fixes
 * the entity type, advice text and priority that belong to it. The @NotNull fields are checked by
 * BeanValidator, which PerfAdvisorServiceBase.validate calls by default before a save writes the
 * row.
 */
package org.yb.perf_advisor.models;

import io.ebean.annotation.DbJson;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * One recommendation for a universe. Setters return this, so a new one is built by chaining them.
 */
@Entity
@Getter
@Setter
@Accessors(chain = true)
public class PerformanceRecommendation {

  public enum EntityType {
    INDEX
  }

  public enum RecommendationState {
    OPEN,
    HIDDEN,
    RESOLVED
  }

  public enum RecommendationPriority {
    HIGH,
    MEDIUM,
    LOW
  }

  /**
   * The names match the recommendation_type values of the advisor script's reply.
   */
  @Getter
  public enum RecommendationType {
    UNUSED_INDEX(EntityType.INDEX,
        "Drop the unused index to save the cost of keeping it up to date on every write.",
        RecommendationPriority.LOW),
    RANGE_SHARDING(EntityType.INDEX,
        "Use range sharding for the index on a timestamp column, so that range queries on it"
            + " read only the shards that hold the range.",
        RecommendationPriority.MEDIUM);

    private final EntityType entityType;
    private final String recommendation;
    private final RecommendationPriority recommendationPriority;

    RecommendationType(EntityType entityType, String recommendation,
                       RecommendationPriority recommendationPriority) {
      this.entityType = entityType;
      this.recommendation = recommendation;
      this.recommendationPriority = recommendationPriority;
    }
  }

  /**
   * Properties a page of recommendations may be sorted by.
   */
  public enum SortBy {
    /**
     * Each name is passed unchanged by DbUtils.performPagedQuery as the property to order by, so
     * it must match a field name of this class exactly, including case.
     */
    entityType,
    entityNames,
    recommendationType,
    recommendationState,
    recommendationPriority,
    recommendationTimestamp,
    isStale
  }

  /**
   * A null id, or one with no stored row, makes PerfAdvisorServiceBase.save insert the entity; an
   * id that matches a stored row makes it update that row.
   */
  @Id
  private UUID id;

  @NotNull
  private UUID customerId;

  @NotNull
  private UUID universeId;

  /**
   * Stored as the constant's name rather than its ordinal, like the other enum columns here, so
   * reordering constants is harmless but a renamed constant no longer matches values already
   * stored.
   */
  @NotNull
  @Enumerated(EnumType.STRING)
  private EntityType entityType;

  @NotNull
  private String entityNames;

  private String observation;

  @NotNull
  private String recommendation;

  @NotNull
  @Enumerated(EnumType.STRING)
  private RecommendationType recommendationType;

  @NotNull
  @Enumerated(EnumType.STRING)
  private RecommendationState recommendationState;

  @NotNull
  @Enumerated(EnumType.STRING)
  private RecommendationPriority recommendationPriority;

  /**
   * Set by the service on save.
   */
  private Instant recommendationTimestamp;

  @DbJson
  private Map<String, Object> recommendationInfo;

  @NotNull
  private Boolean isStale;
}
