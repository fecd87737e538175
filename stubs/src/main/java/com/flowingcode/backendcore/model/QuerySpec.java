package com.flowingcode.backendcore.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

/**
 * Stand-in for the backend-core library, which this build cannot fetch: the constraints that rows
 * must meet and the attributes they are ordered by, in the order they were added.
 */
@Getter
public class QuerySpec {

  public enum Order {
    ASC, DESC
  }

  /**
   * The value at path (a property, or a dotted path through properties) equals value, or with
   * negated, does not.
   */
  public record Constraint(String path, Object value, boolean negated) {
  }

  private final List<Constraint> constraints = new ArrayList<>();

  private final Map<String, Order> orders = new LinkedHashMap<>();

  public void addConstraint(Constraint constraint) {
    constraints.add(constraint);
  }

  public void addOrder(String attribute, Order order) {
    orders.put(attribute, order);
  }
}
