/*
 * Manages links that let a user register, change a password, or sign up into a group or with an
 * authority. Each save method first picks the current link for the same user, group or authority
 * via getLatestLink, and refuses a new one while that link is ACTIVE (for user registration, also
 * while it is SUCCESS). The complete methods record the outcome and set or create the user's
 * encoded password through UserService. Expiration day limits come from configuration, defaulting
 * to 7 and 99.
 */
package com.vaadin.snaplets.usermanager.service;

import com.flowingcode.backendcore.dao.CrudDao;
import com.flowingcode.backendcore.exception.ServiceException;
import com.flowingcode.backendcore.service.CrudServiceMixin;
import com.vaadin.snaplets.usermanager.dao.RegistrationLinkDao;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;
import com.vaadin.snaplets.usermanager.model.AuthorityRegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.GroupDto;
import com.vaadin.snaplets.usermanager.model.GroupRegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.LinkStatus;
import com.vaadin.snaplets.usermanager.model.PasswordChangeDto;
import com.vaadin.snaplets.usermanager.model.RegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.UserDto;
import com.vaadin.snaplets.usermanager.model.UserRegistrationLinkDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class RegistrationLinkServiceImpl implements RegistrationLinkService, CrudServiceMixin<RegistrationLinkDto, Integer>  {
  private final RegistrationLinkDao registrationLinkDao;
  private final UserService userService;

  /**
   * Defaults to 7 days when the property is unset; this class only exposes the value and does not
   * apply it to any link.
   */
  @Value("${com.vaadin.snaplets.usermanager.default.days.expiration:7}")
  private int defaultDaysToExpiration;

  /**
   * Defaults to 99 days when unset, and is likewise only exposed through a getter.
   */
  @Value("${com.vaadin.snaplets.usermanager.maximum.days.expiration:99}")
  private int maximumDaysToExpiration;

  /**
   * UserService is injected as a lazy proxy, so the real bean is looked up on first use rather
   * than at construction.
   */
  public RegistrationLinkServiceImpl(RegistrationLinkDao registrationLinkDao, @Lazy UserService userService) {
    this.registrationLinkDao = registrationLinkDao;
    this.userService = userService;
  }

  @Override
  public CrudDao<RegistrationLinkDto, Integer> getCrudDao() {
    return registrationLinkDao;
  }

  @Override
  public Optional<RegistrationLinkDto> getLatestLinkByUser(UserDto user) {
    var links = registrationLinkDao.getLinksByUser(user);
    return getLatestLink(links);
  }

  @Override
  public Optional<UserRegistrationLinkDto> getLatestRegistrationLinkByUser(UserDto user) {
    // The chosen link is cast back to the subtype, since getLatestLink returns the base type.
    return getLatestLink(registrationLinkDao.getRegistrationLinksByUser(user))
        .map(UserRegistrationLinkDto.class::cast);
  }

  @Override
  public Optional<PasswordChangeDto> getLatestPasswordChangeByUser(UserDto user) {
    return getLatestLink(registrationLinkDao.getPasswordChangesByUser(user))
        .map(PasswordChangeDto.class::cast);
  }

  @Override
  public Optional<GroupRegistrationLinkDto> getLatestLinkByGroup(GroupDto group) {
    return getLatestLink(registrationLinkDao.getLinksByGroup(group))
        .map(GroupRegistrationLinkDto.class::cast);
  }

  @Override
  public Optional<AuthorityRegistrationLinkDto> getLatestLinkByAuthority(AuthorityDto authority) {
    return getLatestLink(registrationLinkDao.getLinksByAuthority(authority))
        .map(AuthorityRegistrationLinkDto.class::cast);
  }

  private Optional<RegistrationLinkDto> getLatestLink(
      Collection<? extends RegistrationLinkDto> registrationLinks) {
    if (registrationLinks.isEmpty()) {
      return Optional.empty();
    }

    // Example: for links expiring on days 9 (SUCCESS), 5 (ACTIVE) and 12 (another status), the
    // day-5 link is returned, because any ACTIVE link wins over newer ones. Without the ACTIVE
    // link the day-9 SUCCESS link would be chosen, and with neither status present the day-12 link
    // would be chosen.
    List<RegistrationLinkDto> sortedLinks = new ArrayList<>(registrationLinks);
    // Sorts newest expiration first. Every link needs a non-null expiration, because
    // Comparator.comparing throws on a null key.
    sortedLinks.sort(Comparator.comparing(RegistrationLinkDto::getExpiration).reversed());

    // Find first active link
    for (RegistrationLinkDto link : sortedLinks) {
      if (link.getStatus() == LinkStatus.ACTIVE) {
        return Optional.of(link);
      }
    }

    // Find first success link
    for (RegistrationLinkDto link : sortedLinks) {
      if (link.getStatus() == LinkStatus.SUCCESS) {
        return Optional.of(link);
      }
    }

    // If there are no active or success links, get the latest link
    return Optional.of(sortedLinks.get(0));
  }

  @Override
  public List<GroupRegistrationLinkDto> getLinksByGroup(GroupDto group) {
    return registrationLinkDao.getLinksByGroup(group);
  }

  @Override
  public List<AuthorityRegistrationLinkDto> getLinksByAuthority(AuthorityDto auth) {
    return registrationLinkDao.getLinksByAuthority(auth);
  }

  @Override
  public Optional<RegistrationLinkDto> findByCode(String code) {
    return registrationLinkDao.findByCode(code);
  }

  @Override
  @Transactional
  public void completeUserRegistration(String username, String encodedPassword, RegistrationLinkDto regLink) {
    // For a user link the user already exists, so username is unused and only the password is set.
    // Group and authority links create a new user instead and leave the link's status unchanged.
    // Any other link subtype changes nothing.
    if (regLink instanceof UserRegistrationLinkDto userLink) {
      // Update link status
      userLink.setStatus(LinkStatus.SUCCESS);
      update(userLink);
      // Update user password
      UserDto toUpdateUser = userLink.getUser();
      toUpdateUser.setEncodedPassword(encodedPassword);
      userService.update(toUpdateUser);
    } else if (regLink instanceof GroupRegistrationLinkDto groupLink) {
      // Create new user from the link
      userService.save(UserDto.builder()
          .username(username)
          .encodedPassword(encodedPassword)
          .groups(Set.of(groupLink.getGroup()))
          .build());
    } else if (regLink instanceof AuthorityRegistrationLinkDto authorityLink) {
      // Create new user from the link
      userService.save(UserDto.builder()
          .username(username)
          .encodedPassword(encodedPassword)
          .userAuthorities(Set.of(authorityLink.getAuthority()))
          .build());
    }    
  }

  @Override
  @Transactional
  public void completePasswordChange(PasswordChangeDto link, String encodedPassword) {
    // Update link status
    link.setStatus(LinkStatus.SUCCESS);
    update(link);
    // Update user password
    UserDto toUpdateUser = link.getUser();
    toUpdateUser.setEncodedPassword(encodedPassword);
    userService.update(toUpdateUser);    
  }

  @Override
  public int getDefaultDaysToExpiration() {
    return defaultDaysToExpiration;
  }

  @Override
  public int getMaximumDaysToExpiration() {
    return maximumDaysToExpiration;
  }

  @Override
  @Transactional
  public Integer saveUserRegistrationLink(UserRegistrationLinkDto link) {
    // Because getLatestLink prefers ACTIVE and then SUCCESS links, checking only the returned link
    // rejects the save whenever any registration link of this user is ACTIVE or has succeeded. A
    // new link is stored only when the user has no links or none in those two states.
    Optional<UserRegistrationLinkDto> optionalLink = getLatestRegistrationLinkByUser(link.getUser());
    if (optionalLink.isPresent()
        && (optionalLink.get().getStatus().equals(LinkStatus.ACTIVE) || optionalLink.get().getStatus().equals(LinkStatus.SUCCESS))) {
      throw new ServiceException("There is already an Active or Succeeded registration link for user \""
              + link.getUser().getUsername() + "\"");
    }
    return CrudServiceMixin.super.save(link);
  }

  @Override
  @Transactional
  public Integer savePasswordChangeLink(PasswordChangeDto link) {
    // Only an ACTIVE link blocks here, so a new password change link can be created after an
    // earlier one has succeeded.
    Optional<PasswordChangeDto> optionalLink = getLatestPasswordChangeByUser(link.getUser());
    if (optionalLink.isPresent()
        && (optionalLink.get().getStatus().equals(LinkStatus.ACTIVE))) {
      throw new ServiceException("There is already an Active or Succeeded password change link for user \""
              + link.getUser().getUsername() + "\"");
    }
    return CrudServiceMixin.super.save(link);
  }

  @Override
  @Transactional
  public Integer saveGroupRegistrationLink(GroupRegistrationLinkDto link) {
    Optional<GroupRegistrationLinkDto> optionalLink = getLatestLinkByGroup(link.getGroup());
    // Any ACTIVE link for the group blocks a new one, since getLatestLink would have returned it;
    // succeeded group links do not block.
    if (optionalLink.isPresent() && optionalLink.get().getStatus().equals(LinkStatus.ACTIVE)) {
      throw new ServiceException("There is already an Active registration link for group \""
              + link.getGroup().getName() + "\"");
    }
    return CrudServiceMixin.super.save(link);
  }

  @Override
  @Transactional
  public Integer saveAuthorityRegistrationLink(AuthorityRegistrationLinkDto link) {
    Optional<AuthorityRegistrationLinkDto> optionalLink = getLatestLinkByAuthority(link.getAuthority());
    // Same rule as for groups: only an ACTIVE link for this authority blocks the save.
    if (optionalLink.isPresent() && optionalLink.get().getStatus().equals(LinkStatus.ACTIVE)) {
      throw new ServiceException("There is already an Active registration link for the authority \""
              + link.getAuthority().getName() + "\"");
    }
    return CrudServiceMixin.super.save(link);
  }

}
