/*
 * Base class for the service tests: it boots the Spring context, injects the user manager's
 * services and the Spring Security beans, and offers helpers that store an authority, a group, a
 * user or an authority registration link. The user and group helpers return what the service reads
 * back after saving, so tests build on stored state rather than on the DTO they built. login
 * authenticates through the context's UserDetailsService and PasswordEncoder, which lets a test
 * prove which password ended up stored.
 */
package com.vaadin.snaplets.usermanager;

import com.vaadin.snaplets.usermanager.model.AuthorityDto;
import com.vaadin.snaplets.usermanager.model.AuthorityRegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.GroupDto;
import com.vaadin.snaplets.usermanager.model.LinkStatus;
import com.vaadin.snaplets.usermanager.model.UserDto;
import com.vaadin.snaplets.usermanager.service.AuthorityService;
import com.vaadin.snaplets.usermanager.service.GroupService;
import com.vaadin.snaplets.usermanager.service.RegistrationLinkService;
import com.vaadin.snaplets.usermanager.service.UserService;

import java.time.LocalDateTime;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.authentication.AuthenticationEventPublisher;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Boots the application and makes the data the tests work on; every test names its own rows.
 */
@SpringBootTest
abstract class ServiceTestSupport {

  @Autowired
  protected UserService userService;

  @Autowired
  protected GroupService groupService;

  @Autowired
  protected AuthorityService authorityService;

  @Autowired
  protected RegistrationLinkService linkService;

  @Autowired
  protected PasswordEncoder passwordEncoder;

  @Autowired
  protected UserDetailsService userDetailsService;

  /**
   * Handed to the ProviderManager that login builds, so test logins publish the same
   * authentication events as the context's own manager.
   */
  @Autowired
  protected AuthenticationEventPublisher authenticationEventPublisher;

  /**
   * Logs in as Spring Security's authentication manager does with the context's beans.
   */
  protected Authentication login(String username, String password) {
    // A new provider and manager are built on every call; authenticate throws an
    // AuthenticationException when the user is unknown or disabled or the password does not match.
    DaoAuthenticationProvider provider = new DaoAuthenticationProvider(userDetailsService);
    provider.setPasswordEncoder(passwordEncoder);
    ProviderManager manager = new ProviderManager(provider);
    manager.setAuthenticationEventPublisher(authenticationEventPublisher);
    return manager.authenticate(
        UsernamePasswordAuthenticationToken.unauthenticated(username, password));
  }

  protected AuthorityDto newAuthority(String name) {
    AuthorityDto authority = AuthorityDto.builder().name(name).build();
    // The returned id is set on the DTO so that groups, users and links built afterwards can refer
    // to this authority.
    authority.setId(authorityService.save(authority));
    return authority;
  }

  protected GroupDto newGroup(String name, AuthorityDto... authorities) {
    // Set.of throws on a duplicate or null element, so each authority may be passed only once.
    GroupDto group = GroupDto.builder().name(name).authorities(Set.of(authorities)).build();
    // Saved with an empty set as the second argument, then read back by id so the caller gets the
    // stored group.
    group.setId(groupService.save(group, Set.of()));
    return groupService.findById(group.getId()).orElseThrow();
  }

  protected UserDto newUser(String username, String password, GroupDto... groups) {
    // The password is encoded here, so tests pass plain text and can later log in with it.
    UserDto user = UserDto.builder().username(username)
        .encodedPassword(passwordEncoder.encode(password)).groups(Set.of(groups)).build();
    // The user is read back after saving, so it carries its id and whatever the service fills in
    // when loading.
    return userService.findById(userService.save(user)).orElseThrow();
  }

  protected AuthorityRegistrationLinkDto authorityLink(String code, AuthorityDto authority,
      int days) {
    // Always saved as ACTIVE; negative days give a link that is already past its expiration.
    AuthorityRegistrationLinkDto link = AuthorityRegistrationLinkDto.builder().code(code)
        .expiration(LocalDateTime.now().plusDays(days)).status(LinkStatus.ACTIVE)
        .authority(authority).build();
    link.setId(linkService.saveAuthorityRegistrationLink(link));
    return link;
  }
}
