/*
 * Checks the state-change audit service by first building three audit rows through recommendation
 * state changes saved on behalf of two users. The tests then read those rows back by customer,
 * recommendation, user, id and page. Audit rows come back newest first, and the service refuses to
 * save over an existing row. The recommendation service writes to this same audit service
 * instance, so the rows it makes are visible here.
 */
package org.yb.perf_advisor.services.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.yb.perf_advisor.TestDb.recommendation;
import static org.yb.perf_advisor.models.PerformanceRecommendation.RecommendationType.UNUSED_INDEX;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.yb.perf_advisor.TestDb;
import org.yb.perf_advisor.configs.UniverseConfig;
import org.yb.perf_advisor.filters.StateChangeAuditInfoFilter;
import org.yb.perf_advisor.models.PerformanceRecommendation;
import org.yb.perf_advisor.models.PerformanceRecommendation.RecommendationState;
import org.yb.perf_advisor.models.StateChangeAuditInfo;
import org.yb.perf_advisor.models.paging.StateChangeAuditInfoPagedQuery;
import org.yb.perf_advisor.models.paging.StateChangeAuditInfoPagedResponse;

class StateChangeAuditInfoServiceTest {
  private final BeanValidator beanValidator = new BeanValidator();
  private final StateChangeAuditInfoService auditService =
      new StateChangeAuditInfoService(TestDb.CONFIG, beanValidator);
  private final PerformanceRecommendationService service =
      new PerformanceRecommendationService(TestDb.CONFIG, beanValidator, auditService);
  /**
   * Reuses the other test class's helper for a universe with random ids.
   */
  private final UniverseConfig universe = PerformanceRecommendationServiceTest.universe();
  private final UUID firstUser = UUID.randomUUID();
  private final UUID secondUser = UUID.randomUUID();
  private PerformanceRecommendation first;
  private PerformanceRecommendation second;

  /**
   * first is hidden by the first user, then resolved by the second; second, of another customer,
   * is hidden by the second user.
   */
  @BeforeEach
  void saveStateChanges() {
    TestDb.clean();
    // The returned copies carry ids and are mutated and saved again below, so each later save is
    // an update.
    first = service.save(List.of(recommendation(universe, UNUSED_INDEX, "a"))).get(0);
    // A second fresh universe gives this row a different customer from first.
    second = service.save(List.of(recommendation(
        PerformanceRecommendationServiceTest.universe(), UNUSED_INDEX, "b"))).get(0);
    service.save(List.of(first.setRecommendationState(RecommendationState.HIDDEN)), firstUser);
    service.save(List.of(second.setRecommendationState(RecommendationState.HIDDEN)), secondUser);
    // Runs last, so first's RESOLVED row is the newest of the three.
    service.save(List.of(first.setRecommendationState(RecommendationState.RESOLVED)), secondUser);
  }

  private static List<String> updatedValues(List<StateChangeAuditInfo> audit) {
    // Pairs each state with its recommendation id, because both recommendations have a HIDDEN row.
    return audit.stream().map(row -> row.getUpdatedValue() + " " + row.getPerformanceRecommendation()
        .getId()).collect(Collectors.toList());
  }

  @Test
  void listPageAndFetchByFilter() {
    String firstHidden = "HIDDEN " + first.getId();
    String firstResolved = "RESOLVED " + first.getId();
    String secondHidden = "HIDDEN " + second.getId();
    List<StateChangeAuditInfo> byCustomer = auditService.list(
        StateChangeAuditInfoFilter.builder().customerId(universe.getCustomerUUID()).build());
    // Lists first's two rows, newest first; second's row belongs to another customer and is
    // excluded.
    assertEquals(List.of(firstResolved, firstHidden), updatedValues(byCustomer));
    assertEquals(List.of(secondHidden), updatedValues(auditService.list(
        StateChangeAuditInfoFilter.builder().recommendationId(second.getId()).build())));
    // secondUser made both changes, and first's resolve came after second's hide, so it leads.
    assertEquals(List.of(firstResolved, secondHidden), updatedValues(auditService.list(
        StateChangeAuditInfoFilter.builder().userId(secondUser).build())));
    // Index 1 of the customer list is the older row, first's HIDDEN change.
    assertEquals(List.of(firstHidden),
        updatedValues(auditService.listByIds(List.of(byCustomer.get(1).getId()))));

    StateChangeAuditInfoPagedQuery query = new StateChangeAuditInfoPagedQuery();
    query.setFilter(StateChangeAuditInfoFilter.builder().userId(firstUser).build());
    // With a limit of 1 and one matching row, the page holds that row and the total is also one.
    query.setLimit(1);
    StateChangeAuditInfoPagedResponse page = auditService.pagedList(query);
    assertEquals(List.of(firstHidden), updatedValues(page.getEntities()));
    assertEquals(1, page.getTotalCount());
  }

  @Test
  void existingRowCannotBeUpdated() {
    StateChangeAuditInfo row = auditService.list(
        StateChangeAuditInfoFilter.builder().recommendationId(second.getId()).build()).get(0);
    ValidationException error = assertThrows(ValidationException.class,
        () -> auditService.save(List.of(row.setUpdatedValue("OPEN"))));
    assertTrue(error.getMessage().contains("can't update existing state change audit info"));
    // Re-reading by id shows the stored value is still HIDDEN, so the failed save wrote nothing.
    assertEquals("HIDDEN", auditService.listByIds(List.of(row.getId())).get(0).getUpdatedValue());
  }
}
