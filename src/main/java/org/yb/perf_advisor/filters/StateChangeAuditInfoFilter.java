/*
 * Immutable criteria for selecting state-change audit records by record ids, customer,
 * recommendation and user. Construction goes through the customised builder, whose setters reject
 * null and copy id collections into a fresh HashSet. Jackson deserializes through that builder and
 * ignores unknown properties. toBuilder copies every set field back into a new builder.
 */
package org.yb.perf_advisor.filters;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

/**
 * Represents filter for StateChangeAuditInfo
 */
@Value
@Builder
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = StateChangeAuditInfoFilter.StateChangeAuditInfoFilterBuilder.class)

public class StateChangeAuditInfoFilter {


	/**
	 * Null until id or ids is called. id(x) yields {x} and replaces any earlier set.
	 */
	Set<UUID> ids;

	UUID customerId;
	UUID recommendationId;
	UUID userId;

	// Only non-null values are copied, since the builder setters reject null.
	public StateChangeAuditInfoFilterBuilder toBuilder() {
		// ids(...) copies the set again, so the returned builder does not share this filter's set.
		StateChangeAuditInfoFilterBuilder result = builder();
		if (ids != null) {
			result.ids(ids);
		}
		if (customerId != null) {
			result.customerId(customerId);
		}
		if (recommendationId != null) {
			result.recommendationId(recommendationId);
		}
		if (userId != null) {
			result.userId(userId);
		}
		return result;
	}


	@JsonIgnoreProperties(ignoreUnknown = true)
	@JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
	public static class StateChangeAuditInfoFilterBuilder {


		public StateChangeAuditInfoFilterBuilder id(@NonNull UUID id){
			this.ids = new HashSet<>();
			this.ids.add(id);
			return this;
		}

		/**
		 * Copies into a new HashSet and drops duplicates. A null collection throws
		 * NullPointerException, and an empty one gives an empty set.
		 */
		public StateChangeAuditInfoFilterBuilder ids(@NonNull Collection<UUID> ids){
			this.ids = new HashSet<>(ids);
			return this;
		}

		public StateChangeAuditInfoFilterBuilder recommendationId(@NonNull UUID recommendationId){
			this.recommendationId = recommendationId;
			return this;
		}

		public StateChangeAuditInfoFilterBuilder customerId(@NonNull UUID customerId){
			this.customerId = customerId;
			return this;
		}

		public StateChangeAuditInfoFilterBuilder userId(@NonNull UUID userId){
			this.userId = userId;
			return this;
		}

	}


}
