package org.yb.perf_advisor.services.db;

import java.util.List;
import java.util.Map;

import lombok.Getter;

/**
 * An entity that may not be saved, with the messages for each field at fault.
 */
@Getter
public class ValidationException extends RuntimeException {
  private final Map<String, List<String>> errors;

  public ValidationException(Map<String, List<String>> errors) {
    // The message lists each failing field with its messages, in field-name order.
    super("Validation failed: " + errors);
    this.errors = errors;
  }
}
