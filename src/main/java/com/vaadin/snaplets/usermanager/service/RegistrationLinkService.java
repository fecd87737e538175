package com.vaadin.snaplets.usermanager.service;

import com.flowingcode.backendcore.service.CrudService;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;
import com.vaadin.snaplets.usermanager.model.AuthorityRegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.GroupDto;
import com.vaadin.snaplets.usermanager.model.GroupRegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.PasswordChangeDto;
import com.vaadin.snaplets.usermanager.model.RegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.UserDto;
import com.vaadin.snaplets.usermanager.model.UserRegistrationLinkDto;

import java.util.List;
import java.util.Optional;

/**
 * Service for registration links, keyed by Integer ids. Four kinds of link appear here: user
 * registration, password change, group registration and authority registration. Each kind has its
 * own save method, and each save method returns the saved entity's Integer id. Lookups named
 * latest return at most one link as an Optional, which is empty when the user, group or authority
 * has no link of that kind. getLinksByGroup and getLinksByAuthority instead return every matching
 * link as a List. findByCode resolves a link from its code. completeUserRegistration and
 * completePasswordChange each take the password chosen by the user. Expiration is given in days
 * from now. getDefaultDaysToExpiration supplies the starting value, and getMaximumDaysToExpiration
 * supplies the upper limit of the allowed range.
 */
public interface RegistrationLinkService extends CrudService<RegistrationLinkDto, Integer> {

  /**
   * Get the latest RegistrationLinkDto of a specific user
   *
   * @param userDto to search by
   * @return an Optional<RegistrationLinkDto> if found or empty if not found
   */
  Optional<RegistrationLinkDto> getLatestLinkByUser(UserDto userDto);

  /**
   * Get the latest UserRegistrationLinkDto of a specific user
   *
   * @param userDto to search by
   * @return an Optional<UserRegistrationLinkDto> if found or empty if not found
   */
  Optional<UserRegistrationLinkDto> getLatestRegistrationLinkByUser(UserDto userDto);

  /**
   * Get the latest PasswordChangeDto of a specific user
   *
   * @param userDto to search by
   * @return an Optional<PasswordChangeDto> if found or empty if not found
   */
  Optional<PasswordChangeDto> getLatestPasswordChangeByUser(UserDto userDto);

  /**
   * Get the latest GroupRegistrationLinkDto of a specific group
   *
   * @param groupDto to search by
   * @return an Optional<GroupRegistrationLinkDto> if found or empty if not found
   */
  Optional<GroupRegistrationLinkDto> getLatestLinkByGroup(GroupDto groupDto);

  /**
   * Get the latest AuthorityRegistrationLinkDto of a specific authority
   *
   * @param authorityDto to search by
   * @return an Optional<AuthorityRegistrationLinkDto> if found or empty if not found
   */
  Optional<AuthorityRegistrationLinkDto> getLatestLinkByAuthority(AuthorityDto authorityDto);

  /**
   * Get all GroupRegistrationLinkDto of a specific group
   *
   * @param groupDto to search by
   * @return a List<GroupRegistrationLinkDto> with all RegistrationLinks of a specific group
   */
  List<GroupRegistrationLinkDto> getLinksByGroup(GroupDto groupDto);

  /**
   * Get all AuthorityRegistrationLinkDto of a specific authority
   *
   * @param authorityDto to search by
   * @return a List<AuthorityRegistrationLinkDto> with all RegistrationLinks of a specific authority
   */
  List<AuthorityRegistrationLinkDto> getLinksByAuthority(AuthorityDto authorityDto);


  /**
   * Find a RegistrationLinkDto by its code
   *
   * @param linkCode to search by
   * @return an Optional<RegistrationLinkDto> if found or empty if not found
   */
  Optional<RegistrationLinkDto> findByCode(String linkCode);

  /**
   * Complete the user registration process
   *
   * @param userName the user name to register
   * @param password the password chosen by the user
   * @param link the RegistrationLinkDto used for the user's registration process
   */
  void completeUserRegistration(String userName, String password, RegistrationLinkDto link);

  /**
   * Complete a password change request
   *
   * @param passwordChange the request to complete
   * @param password the password chosen by the user
   */
  void completePasswordChange(PasswordChangeDto passwordChange, String password);

  /**
   * Get the default days from now to set the link's expiration date
   *
   * @return an int with the default days to expiration
   */
  int getDefaultDaysToExpiration();

  /**
   * Get the maximum days from now allowed to set the link's expiration date
   *
   * @return an int with the maximum days allowed to expiration
   */
  int getMaximumDaysToExpiration();

  /**
   * Save a UserRegistrationLinkDto entity
   *
   * @param userRegistrationLinkDto to save
   * @return an Integer with the id of the entity saved
   */
  Integer saveUserRegistrationLink(UserRegistrationLinkDto userRegistrationLinkDto);

  /**
   * Save a PasswordChangeDto entity
   *
   * @param passwordChangeDto to save
   * @return an Integer with the id of the entity saved
   */
  Integer savePasswordChangeLink(PasswordChangeDto passwordChangeDto);

  /**
   * Save a GroupRegistrationLinkDto entity
   *
   * @param groupRegistrationLinkDto to save
   * @return an Integer with the id of the entity saved
   */
  Integer saveGroupRegistrationLink(GroupRegistrationLinkDto groupRegistrationLinkDto);

  /**
   * Save an AuthorityRegistrationLinkDto entity
   *
   * @param authorityRegistrationLinkDto to save
   * @return an Integer with the id of the entity saved
   */
  Integer saveAuthorityRegistrationLink(AuthorityRegistrationLinkDto authorityRegistrationLinkDto);
}
