/*
 * Fixes PagedQuery's filter and sort types for audit rows, as a non-generic class.
 */
package org.yb.perf_advisor.models.paging;

import org.yb.perf_advisor.filters.StateChangeAuditInfoFilter;
import org.yb.perf_advisor.models.StateChangeAuditInfo;

public class StateChangeAuditInfoPagedQuery extends PagedQuery<StateChangeAuditInfoFilter, StateChangeAuditInfo.SortBy> {
}
