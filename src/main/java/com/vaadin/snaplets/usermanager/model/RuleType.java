package com.vaadin.snaplets.usermanager.model;

/**
 * How an access rule picks its views: SIMPLE by a list of views, the others by a URL pattern.
 * Stored by ordinal.
 */
public enum RuleType {
  SIMPLE, REGEX, STARTS_WITH, ENDS_WITH, CONTAINS
}
