package org.yb.perf_advisor.services.db;

import java.util.List;

import lombok.Value;

/**
 * Told of the entities a service saved or deleted, once per call.
 */
@FunctionalInterface
public interface ModelChangeListener<T> {

  /**
   * Called inside the save transaction before commit; an exception here ends it uncommitted.
   */
  void notify(List<ModelChangeEvent<T>> changes);

  /**
   * before is null for a new entity, after is null for a deleted one.
   */
  @Value
  class ModelChangeEvent<T> {
    T before;
    T after;

    /**
     * False for inserts and deletes.
     */
    public boolean isUpdate() {
      return before != null && after != null;
    }
  }
}
