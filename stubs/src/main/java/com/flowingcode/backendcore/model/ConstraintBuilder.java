package com.flowingcode.backendcore.model;

import lombok.RequiredArgsConstructor;

/**
 * Stand-in for the backend-core library, which this build cannot fetch: builds the constraints of
 * a {@link QuerySpec}.
 */
@RequiredArgsConstructor(staticName = "of")
public class ConstraintBuilder {

  private final String path;

  public QuerySpec.Constraint equal(Object value) {
    return new QuerySpec.Constraint(path, value, false);
  }

  public QuerySpec.Constraint notEqual(Object value) {
    return new QuerySpec.Constraint(path, value, true);
  }
}
