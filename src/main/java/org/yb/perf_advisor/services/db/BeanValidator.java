/*
 * Runs Bean Validation on an object and gathers every violation into a field-keyed message map
 * that is thrown as one ValidationException. Callers can also get an ErrorBuilder from error(),
 * add their own field errors and throw them the same way.
 */
package org.yb.perf_advisor.services.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Singleton;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.hibernate.validator.messageinterpolation.ParameterMessageInterpolator;

/**
 * Checks an entity's javax.validation constraints and throws ValidationException on failure.
 */
@Singleton
public class BeanValidator {
  /**
   * ParameterMessageInterpolator fills message parameters without Expression Language support, so
   * no EL implementation is needed at runtime.
   */
  private final Validator validator = Validation.byDefaultProvider().configure()
      .messageInterpolator(new ParameterMessageInterpolator())
      .buildValidatorFactory()
      .getValidator();

  public void validate(Object bean) {
    ErrorBuilder errorBuilder = error();
    for (ConstraintViolation<Object> violation : validator.validate(bean)) {
      errorBuilder.forField(violation.getPropertyPath().toString(), violation.getMessage());
    }
    if (!errorBuilder.errors.isEmpty()) {
      errorBuilder.throwError();
    }
  }

  public ErrorBuilder error() {
    return new ErrorBuilder();
  }

  /**
   * Gathers messages by field; throwError throws them all at once.
   */
  public static class ErrorBuilder {
    /**
     * A TreeMap keeps fields in sorted order, so the exception lists them the same way each time;
     * each field keeps its messages in the order they were added.
     */
    private final Map<String, List<String>> errors = new TreeMap<>();

    public ErrorBuilder forField(String field, String message) {
      errors.computeIfAbsent(field, f -> new ArrayList<>()).add(message);
      return this;
    }

    public void throwError() {
      throw new ValidationException(errors);
    }
  }
}
