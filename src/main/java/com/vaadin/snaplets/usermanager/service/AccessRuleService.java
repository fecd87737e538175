package com.vaadin.snaplets.usermanager.service;

import com.flowingcode.backendcore.service.CrudService;
import com.vaadin.snaplets.usermanager.model.AccessRuleDto;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;
import com.vaadin.snaplets.usermanager.model.ViewSecurityDto;

import java.util.Set;

/**
 * Service for access rules, keyed by Integer ids. Rules are ordered by priority number: moveAbove
 * and moveBelow reorder one rule relative to another, and getLastPriority gives the highest number
 * in use.
 */
public interface AccessRuleService extends CrudService<AccessRuleDto, Integer> {

  /**
   * Move a rule above another rule
   *
   * @param r1 the rule to move
   * @param r2 the rule that should be below r1
   */
  void moveAbove(AccessRuleDto r1, AccessRuleDto r2);

  /**
   * Move a rule below another rule
   *
   * @param r1 the rule to move
   * @param r2 the rule that should be above r1
   */
  void moveBelow(AccessRuleDto r1, AccessRuleDto r2);

  /**
   * Gets the highest priority number
   *
   * @return the highest priority number
   */
  int getLastPriority();

  /**
   * Checks if access rules match to the given view
   *
   * @param view to validate rules
   * @param authorities to consider
   * @return true if there are any rule matching the view's path, false otherwise
   */
  boolean checkAccess(ViewSecurityDto view, Set<AuthorityDto> authorities);
}
