package org.yb.perf_advisor.models;

import java.time.Instant;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * One change of a recommendation's field, made by a user. The rows are deleted with their
 * recommendation.
 */
@Entity
@Getter
@Setter
@Accessors(chain = true)
public class StateChangeAuditInfo {

  /**
   * Properties a page of audit rows may be sorted by.
   */
  public enum SortBy {
    /**
     * Passed to orderBy by name, so it must match the timestamp field.
     */
    timestamp
  }

  @Id
  private UUID id;

  @NotNull
  @ManyToOne
  @JoinColumn(name = "performance_recommendation_id")
  private PerformanceRecommendation performanceRecommendation;

  @NotNull
  @Column(name = "customer_id")
  private UUID customerId;

  private UUID userId;

  @NotNull
  private String fieldName;

  /**
   * Both values are kept as text whatever the field's type.
   */
  @NotNull
  private String previousValue;

  @NotNull
  private String updatedValue;

  /**
   * Set by the service on save.
   */
  private Instant timestamp;
}
