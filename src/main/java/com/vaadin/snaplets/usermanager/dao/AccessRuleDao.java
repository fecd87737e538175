/*
 * Extends the generic CrudDao for access rules with Integer identifiers, adding lookup by URL, the
 * last priority value, and simple rules.
 */
package com.vaadin.snaplets.usermanager.dao;

import com.flowingcode.backendcore.dao.CrudDao;
import com.vaadin.snaplets.usermanager.model.AccessRuleDto;

import java.util.List;

public interface AccessRuleDao extends CrudDao<AccessRuleDto, Integer> {

  List<AccessRuleDto> findByUrl(String url);

  /**
   * Returns a primitive int, so there is no null result when no rules exist.
   */
  int getLastPriority();

  List<AccessRuleDto> findSimpleRules();

}
