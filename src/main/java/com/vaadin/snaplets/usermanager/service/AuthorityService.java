package com.vaadin.snaplets.usermanager.service;

import com.flowingcode.backendcore.service.CrudService;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Service for authorities, keyed by Integer ids. The count maps use AuthorityDto as key, so
 * lookups in them depend on its equals and hashCode. findAllWithoutAnonymous leaves out the
 * ANONYMOUS authority.
 */
public interface AuthorityService extends CrudService<AuthorityDto, Integer> {
  /**
   * Get the total number of users connected to every authority
   *
   * @return a Map with <(Authority, NumberOfUsers)>
   */
  Map<AuthorityDto, Integer> getUserCountPerAuthority();

  /**
   * Get the total number of groups connected to every authority
   *
   * @return a Map with <(Authority, NumberOfGroups)>
   */
  Map<AuthorityDto, Integer> getGroupCountPerAuthority();

  /**
   * Find an authority by its name
   *
   * @param name the name to search by
   * @return an Optional<AuthorityDto> with the AuthorityDto entity if found or empty if not found
   */
  Optional<AuthorityDto> findByName(String name);

  /**
   * Find all Authorities without the ANONYMOUS Authority
   * @return a List<AuthorityDto> with all authorities
   */
  List<AuthorityDto> findAllWithoutAnonymous();
}
