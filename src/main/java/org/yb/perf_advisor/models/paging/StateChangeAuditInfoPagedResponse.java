/*
 * Concrete page of audit rows that DbUtils.performPagedQuery can instantiate reflectively.
 */
package org.yb.perf_advisor.models.paging;

import org.yb.perf_advisor.models.StateChangeAuditInfo;

public class StateChangeAuditInfoPagedResponse extends PagedResponse<StateChangeAuditInfo> {
}
