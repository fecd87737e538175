package com.vaadin.snaplets.usermanager.service;

import com.flowingcode.backendcore.service.CrudService;
import com.vaadin.snaplets.usermanager.model.UserDto;

import java.util.Optional;

/**
 * Service for users, keyed by Integer ids. switchEnableUser toggles the enabled state instead of
 * setting it, so calling it twice restores the original state. validatePassword checks a candidate
 * password for a username. countUsers returns a long.
 */
public interface UserService extends CrudService<UserDto, Integer> {
  /**
   * Find a user by its username
   *
   * @param username the username param to search by
   * @return an Optional<UserDto> with the user entity if found or empty if not found
   */
  Optional<UserDto> findByUsername(String username);

  /**
   * Switch the enabled state of a user
   *
   * @param user user to switch
   */
  void switchEnableUser(UserDto user);

  /**
   * Check if a password is valid for a given username
   *
   * @param username user to use
   * @param validatedPassword password to use
   * @return true if valid, false otherwise
   */
  boolean validatePassword(String username, String validatedPassword);

  /**
   * Update the password of a username
   *
   * @param username user to use
   * @param newPassword password to use
   */
  void updatePasswordByUser(String username, String newPassword);

  /**
   * Returns the users quantity
   *
   * @return a long with the total users count
   */
  long countUsers();
}
