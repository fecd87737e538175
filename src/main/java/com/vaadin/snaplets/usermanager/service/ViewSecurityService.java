package com.vaadin.snaplets.usermanager.service;

import com.flowingcode.backendcore.service.CrudService;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;
import com.vaadin.snaplets.usermanager.model.ViewSecurityDto;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Service for view security entries, keyed by Integer ids. calculateAllowedViewsByAccessRules
 * lists the views that the given authorities may reach. findByViewPath returns an empty Optional
 * when no entry has that path.
 */
public interface ViewSecurityService extends CrudService<ViewSecurityDto, Integer> {

  /**
   * Calculates all accessible views for the given user access rules
   *
   * @param authorities set of authorities to consider
   * @return list of all accessible views considering the given access rules
   */
  List<ViewSecurityDto> calculateAllowedViewsByAccessRules(Set<AuthorityDto> authorities);

  /**
   * Find a view security by the view path
   *
   * @param viewPath path to search by
   * @return if found returns an Optional with the ViewSecurityDto entity if not found returns an
   * empty Optional
   */
  Optional<ViewSecurityDto> findByViewPath(String viewPath);
}
