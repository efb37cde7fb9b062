/*
 * Stores and queries the audit entries that record recommendation state changes through Ebean.
 * Entries are insert-only: validate rejects a save whose row already exists, and prepareForSave
 * stamps each saved entry with the current time. list and pagedList share the filtered query from
 * createQueryByFilter and order newest first by default.
 */
package org.yb.perf_advisor.services.db;

import com.typesafe.config.Config;

import io.ebean.Database;
import io.ebean.ExpressionList;
import io.ebean.PersistenceContextScope;
import io.ebean.Query;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.yb.perf_advisor.Utils;
import org.yb.perf_advisor.filters.StateChangeAuditInfoFilter;
import org.yb.perf_advisor.models.StateChangeAuditInfo;
import org.yb.perf_advisor.models.paging.PagedQuery;
import org.yb.perf_advisor.models.paging.StateChangeAuditInfoPagedQuery;
import org.yb.perf_advisor.models.paging.StateChangeAuditInfoPagedResponse;

/**
 * Service to manage {@link StateChangeAuditInfo} db operations
 */
@Singleton
public class StateChangeAuditInfoService
    extends PerfAdvisorServiceBase<StateChangeAuditInfo, UUID> {

  @Inject
  public StateChangeAuditInfoService(Config config,
                                     BeanValidator beanValidator) {
    super(config, beanValidator);
  }

  public StateChangeAuditInfoService(Database ebeanServer,
                                     BeanValidator beanValidator) {
    super(ebeanServer, beanValidator);
  }

  @Override
  public String entityType() {
    return "state change audit info";
  }

  @Override
  public List<StateChangeAuditInfo> listByIds(Collection<UUID> ids) {
    // Goes through the filtered query, so results come back ordered by timestamp descending.
    return list(StateChangeAuditInfoFilter.builder().ids(ids).build());
  }

  public List<StateChangeAuditInfo> list(StateChangeAuditInfoFilter filter) {
    return createQueryByFilter(filter)
        .orderBy()
        .desc("timestamp")
        .findList();
  }

  public StateChangeAuditInfoPagedResponse pagedList(StateChangeAuditInfoPagedQuery pagedQuery) {
    // Defaults to newest first only when no sort field is set, changing the passed query in place.
    if (pagedQuery.getSortBy() == null) {
      pagedQuery.setSortBy(StateChangeAuditInfo.SortBy.timestamp);
      pagedQuery.setDirection(PagedQuery.SortDirection.DESC);
    }

    Query<StateChangeAuditInfo> query = createQueryByFilter(pagedQuery.getFilter()).query();

    return DbUtils.performPagedQuery(query, pagedQuery, StateChangeAuditInfoPagedResponse.class);
  }

  @Override
  protected StateChangeAuditInfo prepareForSave(StateChangeAuditInfo entity,
                                                StateChangeAuditInfo before) {
    // Always overwrites the timestamp, so any value set by the caller is replaced by now truncated
    // to microseconds.
    entity.setTimestamp(Utils.nowTruncatedToMicros());
    return entity;
  }

  @Override
  protected void validate(StateChangeAuditInfo entity,
                          StateChangeAuditInfo before) {
    // Base checks run first; a non-null before means the entry already exists, which is reported
    // as an error on the empty field name and thrown.
    super.validate(entity, before);

    if (before != null) {
      beanValidator.error()
          .forField("", "can't update existing " + entityType()
              + " entity '" + entity.getId() + "'")
          .throwError();
    }
  }

  public ExpressionList<StateChangeAuditInfo> createQueryByFilter(
      StateChangeAuditInfoFilter filter) {
    // QUERY persistence context scope keeps fetched entries separate from beans already loaded in
    // the current transaction.
    ExpressionList<StateChangeAuditInfo> query = ebeanServer.find(StateChangeAuditInfo.class)
        .setPersistenceContextScope(PersistenceContextScope.QUERY)
        .where();
    DbUtils.appendInClause(query, "id", filter.getIds());
    // Only criteria the filter sets are added, joined by AND; customer and recommendation are
    // matched on the names customer_id and performance_recommendation_id, and user on userId.
    if (filter.getCustomerId() != null) {
      query.eq("customer_id", filter.getCustomerId());
    }
    if (filter.getRecommendationId() != null) {
      query.eq("performance_recommendation_id", filter.getRecommendationId());
    }
    if (filter.getUserId() != null) {
      query.eq("userId", filter.getUserId());
    }
    return query;
  }

}
