/*
 * Immutable set of criteria for selecting performance recommendations by id, customer, universe,
 * type, state, priority, staleness and an upper bound on creation time. Instances come from the
 * customised builder, whose setters reject null and copy collections into fresh sets. Jackson
 * deserializes through that same builder and ignores unknown properties. toBuilder reopens an
 * existing filter by feeding each set field back through those setters.
 */
package org.yb.perf_advisor.filters;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.time.Instant;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import org.yb.perf_advisor.models.PerformanceRecommendation;

/**
 * Represents filter for PerformanceRecommendation
 */
@Value
@Builder
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = PerformanceRecommendationFilter.PerformanceRecommendationFilterBuilder.class)

public class PerformanceRecommendationFilter {


	/**
	 * Null until id or ids is called on the builder. Once set, it is a HashSet the builder created
	 * itself, not the caller's collection.
	 */
	Set<UUID> ids;

	UUID customerId;
	UUID universeId;

	Set<PerformanceRecommendation.RecommendationType> types;
	Set<PerformanceRecommendation.RecommendationState> states;
	Set<PerformanceRecommendation.RecommendationPriority> priorities;

	/**
	 * Boxed so that null can mark a value the builder never set, which is distinct from false.
	 */
	Boolean isStale;

	Instant createdInstantBefore;

	// Only non-null values are copied, since the builder setters reject null.
	public PerformanceRecommendationFilterBuilder toBuilder() {
		// Each set field goes back through its copying setter, so the returned builder holds its
		// own sets and editing them leaves this filter unchanged.
		PerformanceRecommendationFilterBuilder result = builder();
		if (ids != null) {
			result.ids(ids);
		}
		if (customerId != null) {
			result.customerId(customerId);
		}
		if (universeId != null) {
			result.universeId(universeId);
		}
		if (types != null) {
			result.types(types);
		}
		if (states != null) {
			result.states(states);
		}
		if (priorities != null) {
			result.priorities(priorities);
		}
		if (isStale != null) {
			result.isStale(isStale);
		}
		if (createdInstantBefore != null) {
			result.createdInstantBefore(createdInstantBefore);
		}
		return result;
	}


	@JsonIgnoreProperties(ignoreUnknown = true)
	@JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
	public static class PerformanceRecommendationFilterBuilder {

		public PerformanceRecommendationFilterBuilder id(@NonNull UUID id){
			this.ids = new HashSet<>();
			this.ids.add(id);
			return this;
		}

		/**
		 * Copies into a new HashSet, so later changes to the caller's collection do not reach the
		 * filter, and duplicates collapse: [a, a, b] becomes {a, b}. A null collection throws,
		 * while an empty one yields an empty set, not null.
		 */
		public PerformanceRecommendationFilterBuilder ids(@NonNull Collection<UUID> ids){
			this.ids = new HashSet<>(ids);
			return this;
		}


		public PerformanceRecommendationFilterBuilder customerId(@NonNull UUID customerId){
			this.customerId = customerId;
			return this;
		}

		public PerformanceRecommendationFilterBuilder universeId(@NonNull UUID universeId){
			this.universeId = universeId;
			return this;
		}

		/**
		 * Follows the same rule as id: calling type(X) after types(...) discards the earlier set
		 * and leaves {X}.
		 */
		public PerformanceRecommendationFilterBuilder type(@NonNull PerformanceRecommendation.RecommendationType type){
			this.types = new HashSet<>();
			this.types.add(type);
			return this;
		}

		public PerformanceRecommendationFilterBuilder types(@NonNull Collection<PerformanceRecommendation.RecommendationType> types){
			this.types = new HashSet<>(types);
			return this;
		}

		public PerformanceRecommendationFilterBuilder state(@NonNull PerformanceRecommendation.RecommendationState state){
			this.states = new HashSet<>();
			this.states.add(state);
			return this;
		}

		public PerformanceRecommendationFilterBuilder states(@NonNull Collection<PerformanceRecommendation.RecommendationState> states){
			this.states = new HashSet<>(states);
			return this;
		}


		public PerformanceRecommendationFilterBuilder priority(@NonNull PerformanceRecommendation.RecommendationPriority priority){
			this.priorities = new HashSet<>();
			this.priorities.add(priority);
			return this;
		}

		public PerformanceRecommendationFilterBuilder priorities(@NonNull Collection<PerformanceRecommendation.RecommendationPriority> priorities){
			this.priorities = new HashSet<>(priorities);
			return this;
		}


		/**
		 * Passing null throws, so the only way to leave staleness unset is never to call this.
		 */
		public PerformanceRecommendationFilterBuilder isStale(@NonNull Boolean isStale){
			this.isStale = isStale;
			return this;
		}


		public PerformanceRecommendationFilterBuilder createdInstantBefore(@NonNull Instant createdInstantBefore){
			this.createdInstantBefore = createdInstantBefore;
			return this;
		}

	}


}
