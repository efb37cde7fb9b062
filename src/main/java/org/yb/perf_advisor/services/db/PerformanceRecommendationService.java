/*
 * Stores, queries and deletes performance recommendations through Ebean and records an audit entry
 * when a saved recommendation's state changes. Both constructors register audit as a change
 * listener, so save and delete notifications reach it. Saving with a user ID parks that ID in a
 * thread-local that audit reads while the save runs. list, pagedList and delete all build their
 * queries through createQueryByFilter.
 */
package org.yb.perf_advisor.services.db;

import com.typesafe.config.Config;

import io.ebean.Database;
import io.ebean.ExpressionList;
import io.ebean.PersistenceContextScope;
import io.ebean.Query;
import io.ebean.annotation.Transactional;
import io.ebean.bean.EnhancedTransactional;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yb.perf_advisor.Utils;
import org.yb.perf_advisor.filters.PerformanceRecommendationFilter;
import org.yb.perf_advisor.models.PerformanceRecommendation;
import org.yb.perf_advisor.models.StateChangeAuditInfo;
import org.yb.perf_advisor.models.paging.PagedQuery;
import org.yb.perf_advisor.models.paging.PerformanceRecommendationPagedQuery;
import org.yb.perf_advisor.models.paging.PerformanceRecommendationPagedResponse;

/**
 * Service to manage {@link PerformanceRecommendation} db operations
 */
@Singleton
public class PerformanceRecommendationService
    extends PerfAdvisorServiceBase<PerformanceRecommendation, UUID>
    implements EnhancedTransactional {
  private static final Logger log = LoggerFactory.getLogger(PerformanceRecommendationService.class);

  private final StateChangeAuditInfoService auditInfoService;
  /**
   * Holds the acting user only while save(list, userId) runs on the calling thread; audit reads
   * it, and it is null for saves made without a user ID.
   */
  private final ThreadLocal<UUID> currentUser = new ThreadLocal<>();

  @Inject
  public PerformanceRecommendationService(Config config,
                                          BeanValidator beanValidator,
                                          StateChangeAuditInfoService auditInfoService) {
    super(config, beanValidator);
    this.auditInfoService = auditInfoService;
    // Registering audit here lets changes reported to the base class listeners be checked for
    // state changes.
    addListener(this::audit);
  }

  public PerformanceRecommendationService(Database ebeanServer,
                                          BeanValidator beanValidator,
                                          StateChangeAuditInfoService auditInfoService) {
    super(ebeanServer, beanValidator);
    this.auditInfoService = auditInfoService;
    addListener(this::audit);
  }

  @Override
  public String entityType() {
    return "performance recommendation";
  }

  @Override
  public List<PerformanceRecommendation> listByIds(Collection<UUID> ids) {
    // Goes through the filtered query, so results come back newest first by
    // recommendationTimestamp.
    return list(PerformanceRecommendationFilter.builder().ids(ids).build());
  }

  public List<PerformanceRecommendation> list(PerformanceRecommendationFilter filter) {
    return createQueryByFilter(filter)
        .orderBy().desc("recommendationTimestamp")
        .findList();
  }

  public PerformanceRecommendationPagedResponse pagedList(
      PerformanceRecommendationPagedQuery pagedQuery) {
    // Without a sort field the page is ordered newest first; the passed query object is changed in
    // place, overwriting any direction given without a sort field.
    if (pagedQuery.getSortBy() == null) {
      pagedQuery.setSortBy(PerformanceRecommendation.SortBy.recommendationTimestamp);
      pagedQuery.setDirection(PagedQuery.SortDirection.DESC);
    }

    Query<PerformanceRecommendation> query = createQueryByFilter(pagedQuery.getFilter()).query();

    return DbUtils.performPagedQuery(query, pagedQuery, PerformanceRecommendationPagedResponse.class);
  }

  @Override
  protected PerformanceRecommendation prepareForSave(PerformanceRecommendation entity,
                                                     PerformanceRecommendation before) {
    // On update the stored creation timestamp is carried over so the save does not move it; on
    // insert it is set to now truncated to microseconds, e.g. updating a row created at 10:00
    // keeps 10:00.
    if (before != null) {
      entity.setRecommendationTimestamp(before.getRecommendationTimestamp());
    } else {
      entity.setRecommendationTimestamp(Utils.nowTruncatedToMicros());
    }
    return entity;
  }

  @Transactional
  public List<PerformanceRecommendation> save(List<PerformanceRecommendation> recommendations,
                                              UUID userId) {
    // Set before delegating so audit, run from the listeners, can attribute state changes to this
    // user; removed in finally so a reused thread does not carry the ID into a later call.
    currentUser.set(userId);
    try {
      return save(recommendations);
    } finally {
      currentUser.remove();
    }
  }

  @Transactional
  public int delete(PerformanceRecommendationFilter filter) {
    // Rows are listed first so their full state is available for the change events sent after the
    // delete.
    List<PerformanceRecommendation> toDelete = list(filter);
    List<UUID> toDeleteUuids = toDelete.stream()
        .map(PerformanceRecommendation::getId)
        .collect(Collectors.toList());
    // The delete runs on the listed IDs rather than the original filter, so the rows removed are
    // the ones the events describe.
    PerformanceRecommendationFilter toDeleteFilter = PerformanceRecommendationFilter
        .builder().ids(toDeleteUuids).build();
    int deleted = createQueryByFilter(toDeleteFilter).delete();
    // Each deleted row becomes an event whose after value is null.
    List<ModelChangeListener.ModelChangeEvent<PerformanceRecommendation>> changes = toDelete.stream()
        .map(deletedItem ->
            new ModelChangeListener.ModelChangeEvent<PerformanceRecommendation>(deletedItem, null))
        .collect(Collectors.toList());
    changeListeners.forEach(listener -> listener.notify(changes));
    log.trace("{} {} deleted", deleted, entityType());
    return deleted;
  }

  public ExpressionList<PerformanceRecommendation> createQueryByFilter(
      PerformanceRecommendationFilter filter) {
    // QUERY scope gives this query its own persistence context, so fetched beans are not shared
    // with ones already loaded in the transaction.
    ExpressionList<PerformanceRecommendation> query = ebeanServer.find(PerformanceRecommendation.class)
        .setPersistenceContextScope(PersistenceContextScope.QUERY)
        .where();
    DbUtils.appendInClause(query, "id", filter.getIds());
    // Null criteria are skipped, and the ones that are set are joined by AND under Ebean's where.
    if (filter.getCustomerId() != null) {
      query.eq("customerId", filter.getCustomerId());
    }
    if (filter.getUniverseId() != null) {
      query.eq("universeId", filter.getUniverseId());
    }
    if (filter.getIsStale() != null) {
      query.eq("isStale", filter.getIsStale());
    }
    // Inclusive bound: a recommendation stamped exactly at the given instant matches.
    if (filter.getCreatedInstantBefore() != null) {
      query.le("recommendationTimestamp", filter.getCreatedInstantBefore());
    }
    DbUtils.appendInClause(query, "recommendationType", filter.getTypes());
    DbUtils.appendInClause(query, "recommendationState", filter.getStates());
    DbUtils.appendInClause(query, "recommendationPriority", filter.getPriorities());
    return query;
  }

  private void audit(List<ModelChangeListener.ModelChangeEvent<PerformanceRecommendation>> changes) {
    // Only update events whose state differs produce an entry, e.g. a save that changes only the
    // priority yields none, while a state change yields one entry with both state names.
    List<StateChangeAuditInfo> auditInfos = changes.stream()
        .filter(ModelChangeListener.ModelChangeEvent::isUpdate)
        .flatMap(change -> {
          PerformanceRecommendation before = change.getBefore();
          PerformanceRecommendation after = change.getAfter();
          if (before.getRecommendationState() != after.getRecommendationState()) {
            // Takes the recommendation and customer from after, and the user from currentUser,
            // which is null unless the save came through save(list, userId).
            return Stream.of(new StateChangeAuditInfo()
                .setPreviousValue(before.getRecommendationState().name())
                .setUpdatedValue(after.getRecommendationState().name())
                .setPerformanceRecommendation(after)
                .setUserId(currentUser.get())
                .setCustomerId(after.getCustomerId())
                .setFieldName("recommendationState")
            );
          } else {
            return Stream.empty();
          }
        }).collect(Collectors.toList());
    auditInfoService.save(auditInfos);
  }

}
