package com.vaadin.snaplets.usermanager.service;

import com.flowingcode.backendcore.service.CrudService;
import com.vaadin.snaplets.usermanager.model.PersistentLoginDto;

import java.util.Optional;

import org.springframework.security.web.authentication.rememberme.PersistentTokenRepository;

/**
 * Stores remember-me logins. As a Spring Security PersistentTokenRepository, it must also provide
 * that interface's token create, update, lookup-by-series and remove-by-user methods alongside the
 * CrudService operations.
 */
public interface PersistentLoginService extends CrudService<PersistentLoginDto, Integer>,
    PersistentTokenRepository {

  /**
   * Find a PersistentLoginDto by the series field
   *
   * @param series to search by
   * @return an Optional<PersistentLoginDto> if found or empty if not found
   */
  Optional<PersistentLoginDto> findBySeries(String series);

  /**
   * Delete all PersistentLoginDtos of a user
   *
   * @param username to search by
   */
  void deleteAllByUsername(String username);

}
