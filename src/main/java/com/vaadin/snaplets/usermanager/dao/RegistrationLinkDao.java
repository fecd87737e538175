/*
 * Extends the generic CrudDao for registration links with Integer identifiers, adding queries that
 * gather links tied to a user, group or authority, and a lookup by code.
 */
package com.vaadin.snaplets.usermanager.dao;

import com.flowingcode.backendcore.dao.CrudDao;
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

public interface RegistrationLinkDao extends CrudDao<RegistrationLinkDto, Integer> {

  /**
   * Three user queries differ by result type: the general link type here, then user-registration
   * links, then password-change records, so callers pick the one matching the kind they need.
   */
  List<RegistrationLinkDto> getLinksByUser(UserDto userDto);

  List<UserRegistrationLinkDto> getRegistrationLinksByUser(UserDto user);

  List<PasswordChangeDto> getPasswordChangesByUser(UserDto user);

  List<GroupRegistrationLinkDto> getLinksByGroup(GroupDto groupDto);

  List<AuthorityRegistrationLinkDto> getLinksByAuthority(AuthorityDto authorityDto);

  /**
   * Yields an Optional, so a code with no matching link must be handled by the caller rather than
   * signalled by null.
   */
  Optional<RegistrationLinkDto> findByCode(String code);

}
