/*
 * Exercises the database-backed recommendation service against a shared test database that is
 * wiped before each test. The service is wired with a bean validator and an audit service that
 * records state changes. The tests cover how saving stamps and validates rows, how each filter and
 * the default newest-first order narrow listings, and how paging reports counts and neighbouring
 * pages. They also cover how saving on behalf of a user writes audit rows, and how deleting
 * removes audit rows and notifies listeners. Several tests rely on rows being saved in separate
 * calls so that their timestamps order them.
 */
package org.yb.perf_advisor.services.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.yb.perf_advisor.TestDb.recommendation;
import static org.yb.perf_advisor.models.PerformanceRecommendation.RecommendationType.RANGE_SHARDING;
import static org.yb.perf_advisor.models.PerformanceRecommendation.RecommendationType.UNUSED_INDEX;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.yb.perf_advisor.TestDb;
import org.yb.perf_advisor.configs.UniverseConfig;
import org.yb.perf_advisor.filters.PerformanceRecommendationFilter;
import org.yb.perf_advisor.filters.StateChangeAuditInfoFilter;
import org.yb.perf_advisor.models.PerformanceRecommendation;
import org.yb.perf_advisor.models.PerformanceRecommendation.RecommendationState;
import org.yb.perf_advisor.models.StateChangeAuditInfo;
import org.yb.perf_advisor.models.paging.PagedQuery;
import org.yb.perf_advisor.models.paging.PerformanceRecommendationPagedQuery;
import org.yb.perf_advisor.models.paging.PerformanceRecommendationPagedResponse;

class PerformanceRecommendationServiceTest {
  /**
   * Two universes with random customer and universe ids, so filters on either id can separate
   * their rows.
   */
  private final UniverseConfig universe = universe();
  private final UniverseConfig otherUniverse = universe();
  private final BeanValidator beanValidator = new BeanValidator();
  private final StateChangeAuditInfoService auditService =
      new StateChangeAuditInfoService(TestDb.CONFIG, beanValidator);
  /**
   * Shares the audit service instance so tests can read back the audit rows that saving as a user
   * writes.
   */
  private final PerformanceRecommendationService service =
      new PerformanceRecommendationService(TestDb.CONFIG, beanValidator, auditService);

  /**
   * Static so the audit test class can build universes the same way; each call makes fresh random
   * ids, giving a separate customer.
   */
  static UniverseConfig universe() {
    return UniverseConfig.builder()
        .customerUUID(UUID.randomUUID()).universeUUID(UUID.randomUUID()).build();
  }

  @BeforeEach
  void clean() {
    // Counts and orders asserted below assume the database holds only the rows each test saves
    // itself.
    TestDb.clean();
  }

  /** Saves one at a time, so that each gets a later timestamp than the one before. */
  private List<PerformanceRecommendation> saveEach(PerformanceRecommendation... recommendations) {
    List<PerformanceRecommendation> saved = new ArrayList<>();
    for (PerformanceRecommendation recommendation : recommendations) {
      // The returned copies carry the ids and timestamps that later filters and lookups use.
      saved.addAll(service.save(List.of(recommendation)));
    }
    return saved;
  }

  private static List<String> names(List<PerformanceRecommendation> recommendations) {
    return recommendations.stream()
        .map(PerformanceRecommendation::getEntityNames).collect(Collectors.toList());
  }

  /**
   * Takes the builder rather than a built filter, so a test can chain one more criterion inline.
   */
  private List<String> listNames(PerformanceRecommendationFilter.PerformanceRecommendationFilterBuilder filter) {
    return names(service.list(filter.build()));
  }

  @Test
  void saveStampsNewKeepsTimestampOnUpdateAndRefusesInvalid() {
    service.save(List.of(recommendation(universe, UNUSED_INDEX, "ix_a"),
        recommendation(universe, RANGE_SHARDING, "ix_b")));
    List<PerformanceRecommendation> stored = service.list(
        PerformanceRecommendationFilter.builder().customerId(universe.getCustomerUUID()).build());
    assertEquals(2, stored.size());
    // Both rows come back with a timestamp assigned on save.
    stored.forEach(recommendation -> assertNotNull(recommendation.getRecommendationTimestamp()));

    PerformanceRecommendation first = stored.get(0);
    Instant created = first.getRecommendationTimestamp();
    // The setters chain, and the timestamp is forced to the epoch so the next assertion shows the
    // service keeps the stored creation time on update instead of the supplied one.
    service.save(List.of(first.setObservation("changed").setRecommendationTimestamp(Instant.EPOCH)));
    PerformanceRecommendation updated = service.listByIds(List.of(first.getId())).get(0);
    assertEquals("changed", updated.getObservation());
    assertEquals(created, updated.getRecommendationTimestamp());

    // A null universe id fails bean validation, and the exception's errors are keyed by field
    // name.
    ValidationException error = assertThrows(ValidationException.class, () -> service.save(
        List.of(recommendation(universe, UNUSED_INDEX, "ix_c").setUniverseId(null))));
    assertTrue(error.getErrors().containsKey("universeId"));
    // Still two rows, so the rejected batch wrote nothing.
    assertEquals(2, service.list(PerformanceRecommendationFilter.builder().build()).size());
  }

  @Test
  void listByEachFilterNewestFirstAndByIds() {
    // Saved in order a, b, c, so c is newest; only c differs in universe, state and staleness,
    // which lets each filter pick it out.
    List<PerformanceRecommendation> saved = saveEach(
        recommendation(universe, UNUSED_INDEX, "a"),
        recommendation(universe, RANGE_SHARDING, "b"),
        recommendation(otherUniverse, UNUSED_INDEX, "c")
            .setRecommendationState(RecommendationState.HIDDEN).setIsStale(true));
    PerformanceRecommendationFilter.PerformanceRecommendationFilterBuilder all =
        PerformanceRecommendationFilter.builder();

    // With no criteria, every row comes back, newest first.
    assertEquals(List.of("c", "b", "a"), listNames(all));
    // This mutates the shared builder, so it must stay after the unfiltered check above; the later
    // checks start fresh builders.
    assertEquals(List.of("b", "a"), listNames(all.customerId(universe.getCustomerUUID())));
    assertEquals(List.of("c"),
        listNames(PerformanceRecommendationFilter.builder().universeId(otherUniverse.getUniverseUUID())));
    assertEquals(List.of("b"), listNames(PerformanceRecommendationFilter.builder().type(RANGE_SHARDING)));
    assertEquals(List.of("c"),
        listNames(PerformanceRecommendationFilter.builder().state(RecommendationState.HIDDEN)));
    // Both UNUSED_INDEX rows share that type's priority; b is left out, so RANGE_SHARDING maps to
    // a different priority.
    assertEquals(List.of("c", "a"), listNames(PerformanceRecommendationFilter.builder()
        .priority(UNUSED_INDEX.getRecommendationPriority())));
    assertEquals(List.of("c"), listNames(PerformanceRecommendationFilter.builder().isStale(true)));
    // The bound is b's own timestamp and b is returned, so a row stamped exactly at the bound
    // counts as before it.
    assertEquals(List.of("b", "a"), listNames(PerformanceRecommendationFilter.builder()
        .createdInstantBefore(saved.get(1).getRecommendationTimestamp())));
    // Rows fetched by id still come back newest first, not in the order the ids were passed.
    assertEquals(List.of("c", "a"),
        names(service.listByIds(List.of(saved.get(0).getId(), saved.get(2).getId()))));
  }

  @Test
  void pagedListSortsAndPages() {
    // Saved b, c, a, so the default newest-first order is a, c, b, which differs from both
    // insertion order and name order.
    saveEach(recommendation(universe, UNUSED_INDEX, "b"),
        recommendation(universe, UNUSED_INDEX, "c"),
        recommendation(universe, UNUSED_INDEX, "a"));
    PerformanceRecommendationPagedQuery query = new PerformanceRecommendationPagedQuery();
    query.setFilter(PerformanceRecommendationFilter.builder().build());
    // No sort field is set yet, so the service's default order applies.
    query.setLimit(2);

    PerformanceRecommendationPagedResponse first = service.pagedList(query);
    assertEquals(List.of("a", "c"), names(first.getEntities()));
    assertTrue(first.isHasNext());
    assertFalse(first.isHasPrev());
    // The total counts all three matches, not just the two on this page.
    assertEquals(3, first.getTotalCount());

    // Offset 2 reaches the last row: no page follows it, but one precedes it.
    query.setOffset(2);
    PerformanceRecommendationPagedResponse last = service.pagedList(query);
    assertEquals(List.of("b"), names(last.getEntities()));
    assertFalse(last.isHasNext());
    assertTrue(last.isHasPrev());
    assertEquals(3, last.getTotalCount());

    // Sorting by name ascending from offset 0 yields a, b, showing the sort field overrides the
    // default order.
    query.setSortBy(PerformanceRecommendation.SortBy.entityNames);
    query.setDirection(PagedQuery.SortDirection.ASC);
    query.setOffset(0);
    assertEquals(List.of("a", "b"), names(service.pagedList(query).getEntities()));
  }

  @Test
  void saveAsUserAuditsOnlyStateChanges() {
    // Saved without a user, and the single audit row found later shows creation wrote none.
    PerformanceRecommendation saved = service.save(
        List.of(recommendation(universe, UNUSED_INDEX, "ix_a"))).get(0);
    UUID userId = UUID.randomUUID();
    service.save(List.of(saved.setRecommendationState(RecommendationState.RESOLVED)), userId);
    // Only the observation changes here and no audit row follows, so audits track state alone.
    service.save(List.of(saved.setObservation("seen again")), userId);

    List<StateChangeAuditInfo> audit = auditService.list(
        StateChangeAuditInfoFilter.builder().recommendationId(saved.getId()).build());
    assertEquals(1, audit.size());
    // States are stored by enum name; the customer comes from the recommendation and the user from
    // the save call.
    assertEquals("OPEN", audit.get(0).getPreviousValue());
    assertEquals("RESOLVED", audit.get(0).getUpdatedValue());
    assertEquals(universe.getCustomerUUID(), audit.get(0).getCustomerId());
    assertEquals(userId, audit.get(0).getUserId());

    // A failed save as a user leaves no user behind for later saves.
    assertThrows(ValidationException.class, () -> service.save(
        List.of(recommendation(universe, UNUSED_INDEX, "ix_b").setCustomerId(null)), userId));
    // The audit list is newest first, so index 0 below is this HIDDEN change.
    service.save(List.of(saved.setRecommendationState(RecommendationState.HIDDEN)));
    assertNull(auditService.list(StateChangeAuditInfoFilter.builder()
        .recommendationId(saved.getId()).build()).get(0).getUserId());
  }

  @Test
  void deleteRemovesOnlyMatchesAndTellsListeners() {
    // This row gets an audit entry through a state change saved with a user; the other universe's
    // row gets none.
    PerformanceRecommendation audited = service.save(
        List.of(recommendation(universe, UNUSED_INDEX, "a"))).get(0);
    service.save(List.of(audited.setRecommendationState(RecommendationState.HIDDEN)),
        UUID.randomUUID());
    service.save(List.of(recommendation(otherUniverse, UNUSED_INDEX, "b")));
    List<ModelChangeListener.ModelChangeEvent<PerformanceRecommendation>> events = new ArrayList<>();
    // Registered after the saves so only the deletes below can add events; each callback delivers
    // a batch of events.
    service.addListener(events::addAll);

    // A filter matching nothing deletes zero rows and, as the final event count shows, sends no
    // event.
    assertEquals(0, service.delete(
        PerformanceRecommendationFilter.builder().customerId(UUID.randomUUID()).build()));
    assertEquals(2, service.list(PerformanceRecommendationFilter.builder().build()).size());

    assertEquals(1, service.delete(
        PerformanceRecommendationFilter.builder().customerId(universe.getCustomerUUID()).build()));
    assertEquals(List.of("b"), names(service.list(PerformanceRecommendationFilter.builder().build())));
    // Deleting the recommendation also removed its audit row, the only one stored.
    assertTrue(auditService.list(StateChangeAuditInfoFilter.builder().build()).isEmpty());
    assertEquals(1, events.size());
    assertEquals(audited.getId(), events.get(0).getBefore().getId());
    // A delete event carries the removed row as before and null as after.
    assertNull(events.get(0).getAfter());
  }
}
