/*
 * Serves stored view security entries and works out which views a given set of authorities may
 * open. The allowed views start as every stored view, and a view is dropped when any access rule
 * that affects it does not allow those authorities; a view that no rule affects stays allowed.
 */
package com.vaadin.snaplets.usermanager.service;

import com.flowingcode.backendcore.dao.CrudDao;
import com.flowingcode.backendcore.service.CrudServiceMixin;
import com.vaadin.snaplets.usermanager.dao.ViewSecurityDao;
import com.vaadin.snaplets.usermanager.model.AccessRuleDto;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;
import com.vaadin.snaplets.usermanager.model.ViewSecurityDto;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class ViewSecurityServiceImpl implements ViewSecurityService, CrudServiceMixin<ViewSecurityDto, Integer> {

  private final ViewSecurityDao viewSecurityDao;
  private final AccessRuleService ruleService;

  @Autowired
  public ViewSecurityServiceImpl(
      ViewSecurityDao viewSecurityDao, AccessRuleService ruleService) {
    this.viewSecurityDao = viewSecurityDao;
    this.ruleService = ruleService;
  }

  @Override
  public CrudDao<ViewSecurityDto, Integer> getCrudDao() {
    return viewSecurityDao;
  }

  @Override
  public List<ViewSecurityDto> calculateAllowedViewsByAccessRules(Set<AuthorityDto> authorities) {
    // A denial always wins: if view V is affected by R1, which allows, and by R2, which denies, V
    // is removed and no later rule adds it back. Duplicates collapse through the set's equals and
    // hashCode, and the order of the result is unspecified.
    List<ViewSecurityDto> views = findAll();
    Set<ViewSecurityDto> allowedViews = new HashSet<>(views);
    List<AccessRuleDto> rules = ruleService.findAll();
    rules.forEach(rule -> views.forEach(view -> {
      if (view.isAffectedByRule(rule)) {
        if (!rule.allowFor(authorities)) {
          allowedViews.remove(view);
        }
      }
    }));
    return allowedViews.stream().toList();
  }

  @Override
  public Optional<ViewSecurityDto> findByViewPath(String viewPath) {
    return viewSecurityDao.findByViewPath(viewPath);
  }
}
