/*
 * Manages user accounts through the user DAO and also acts as Spring Security's source of user
 * details. The public find methods pass each loaded user through a link injector, which fills in
 * the latest password-change, registration and link records from the registration link service.
 * Writes run in their own transactions and are logged, and deleting a user first removes that
 * user's password-change and registration-link records through the link DAO. On login,
 * loadUserByUsername rejects unknown or disabled users, and a later authentication success event
 * stamps the last-login time. Password checks and password changes go through the injected
 * encoder.
 */
package com.vaadin.snaplets.usermanager.service;

import com.flowingcode.backendcore.dao.CrudDao;
import com.flowingcode.backendcore.exception.ServiceException;
import com.flowingcode.backendcore.service.CrudServiceMixin;
import com.vaadin.snaplets.usermanager.dao.RegistrationLinkDao;
import com.vaadin.snaplets.usermanager.dao.UserDao;
import com.vaadin.snaplets.usermanager.model.PasswordChangeDto;
import com.vaadin.snaplets.usermanager.model.RegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.UserDto;
import com.vaadin.snaplets.usermanager.model.UserRegistrationLinkDto;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.EventListener;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.event.AuthenticationSuccessEvent;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class UserServiceImpl implements UserService, CrudServiceMixin<UserDto, Integer>, UserDetailsService {

  private final Logger logger = LoggerFactory.getLogger(getClass());

  private final UserDao dao;
  private final RegistrationLinkService linkService;
  private final RegistrationLinkDao linkDao;
  private final PasswordEncoder passwordEncoder;

  @Autowired
  public UserServiceImpl(UserDao dao, RegistrationLinkService linkService,
      RegistrationLinkDao linkDao, @Lazy PasswordEncoder passwordEncoder) {
    this.dao = dao;
    this.linkService = linkService;
    this.linkDao = linkDao;
    this.passwordEncoder = passwordEncoder;
  }

  @Override
  public CrudDao<UserDto, Integer> getCrudDao() {
    return dao;
  }

  @Override
  public List<UserDto> findAll() {
    // Each user from the mixin's findAll goes through the link injector, so a list of N users
    // costs three link-service lookups per user, 3N in all.
    return CrudServiceMixin.super.findAll().stream().map(getLinkInjector()).toList();
  }

  @Override
  public Optional<UserDto> findById(Integer id) {
    return CrudServiceMixin.super.findById(id).map(getLinkInjector());
  }

  /**
   * The injector changes the given user in place and returns that same object; a link the service
   * doesn't find is stored as null rather than left unchanged.
   */
  private Function<UserDto, UserDto> getLinkInjector() {
    return user -> {
      user.setLatestPasswordChange(linkService.getLatestPasswordChangeByUser(user).orElse(null));
      user.setLatestRegistrationLink(
          linkService.getLatestRegistrationLinkByUser(user).orElse(null));
      user.setLatestLink(linkService.getLatestLinkByUser(user).orElse(null));
      return user;
    };
  }

  @Transactional
  @Override
  public void delete(UserDto user) {
    // Both kinds of link record are deleted inside the same transaction as the user, and before
    // it, so the user row is removed only after its links are gone.
    for (PasswordChangeDto link : linkDao.getPasswordChangesByUser(user)) {
      linkDao.delete(link);
    }
    for (UserRegistrationLinkDto link : linkDao.getRegistrationLinksByUser(user)) {
      linkDao.delete(link);
    }
    CrudServiceMixin.super.delete(user);
    logger.warn("User '{}' was deleted", user.getUsername());
  }

  @Transactional
  @Override
  public Integer save(UserDto user) {
    Integer ret = CrudServiceMixin.super.save(user);
    logger.info("User '{}' was saved", user.getUsername());
    return ret;
  }

  @Transactional
  @Override
  public void update(UserDto user) {
    CrudServiceMixin.super.update(user);
    logger.info("User '{}' was updated", user.getUsername());
  }

  /**
   * A disabled user is rejected. Link fields stay unfilled here, and lastLogin is stamped only once
   * the password has been checked, on the login's success event.
   */
  @Override
  public UserDetails loadUserByUsername(String username)
      throws UsernameNotFoundException, DisabledException {
    // The DAO's UserDto is returned directly as the UserDetails: an unknown name raises
    // UsernameNotFoundException and a disabled user raises DisabledException.
    Optional<UserDto> userOpt = dao.findByUsername(username);
    if (userOpt.isPresent()) {
      UserDto user = userOpt.get();
      if (!user.isEnabled()) {
        throw new DisabledException(username);
      } else {
        return user;
      }
    } else {
      throw new UsernameNotFoundException(username);
    }
  }

  @Transactional
  @EventListener
  public void stampLastLogin(AuthenticationSuccessEvent event) {
    // The user is looked up by the authenticated name; if no user matches, nothing is stamped and
    // no exception is raised.
    dao.findByUsername(event.getAuthentication().getName()).ifPresent(user -> {
      user.setLastLogin(LocalDateTime.now());
      dao.update(user);
    });
  }

  @Override
  public Optional<UserDto> findByUsername(String username) {
    return dao.findByUsername(username).map(getLinkInjector());
  }

  @Transactional
  @Override
  public void switchEnableUser(UserDto user) {
    // The flag on the caller's object is inverted, so a user that is enabled is saved as disabled,
    // and the reverse. The mixin's save is called directly, which skips this class's own save log.
    boolean newEnabled = !user.isEnabled();
    user.setEnabled(newEnabled);
    CrudServiceMixin.super.save(user);
    logger.info("User '{}' enabled state was updated to {}", user.getUsername(), newEnabled);
  }

  @Override
  public boolean validatePassword(String username, String password) {
    // The raw password is checked against the stored hash by the encoder. An unknown username
    // raises ServiceException instead of returning false.
    boolean ret = false;
    Optional<UserDto> uOpt = findByUsername(username);
    if (uOpt.isPresent()) {
      ret = passwordEncoder.matches(password, uOpt.get().getEncodedPassword());
    } else {
      throwUsernameNotFoundException(username);
    }
    return ret;
  }

  @Transactional
  @Override
  public void updatePasswordByUser(String username, String newPassword) {
    // The change goes through this class's update, so one password change writes two log lines:
    // the generic update line and the password line.
    Optional<UserDto> uOpt = findByUsername(username);
    if (uOpt.isPresent()) {
      UserDto user = uOpt.get();
      user.setEncodedPassword(passwordEncoder.encode(newPassword));
      update(user);
      logger.info("User '{}' updated its password", username);
    } else {
      throwUsernameNotFoundException(username);
    }
  }

  /**
   * Always throws, and it throws ServiceException, not UsernameNotFoundException, with the
   * username in the message.
   */
  private void throwUsernameNotFoundException(String username) {
    throw new ServiceException("User with username '" + username + "' not found");
  }

  @Override
  public long countUsers() {
    return dao.countUsers();
  }
}
