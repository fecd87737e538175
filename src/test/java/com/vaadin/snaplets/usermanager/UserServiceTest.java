/*
 * Tests UserService on users of its own: saving and loading with authorities, groups and latest
 * links, toggling the enabled flag, checking and changing passwords, counting, and deleting a user
 * together with its links. The checks read users back from the service rather than trusting the
 * DTO that was saved, so they cover what was actually stored.
 */
package com.vaadin.snaplets.usermanager;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.flowingcode.backendcore.exception.ServiceException;
import com.vaadin.snaplets.usermanager.model.LinkStatus;
import com.vaadin.snaplets.usermanager.model.PasswordChangeDto;
import com.vaadin.snaplets.usermanager.model.UserDto;
import com.vaadin.snaplets.usermanager.model.UserRegistrationLinkDto;

import java.time.LocalDateTime;
import java.util.Set;

import org.junit.jupiter.api.Test;

class UserServiceTest extends ServiceTestSupport {

  @Test
  void savedUserIsFoundWithItsAuthoritiesGroupsAndLinks() {
    var authority = newAuthority("USERS_OWN");
    var group = newGroup("users-group", newAuthority("USERS_GROUP"));
    // No password is set on this user, and saving still succeeds.
    UserDto user = UserDto.builder().username("users-saved").userAuthorities(Set.of(authority))
        .groups(Set.of(group)).build();
    user.setId(userService.save(user));

    UserDto found = userService.findByUsername("users-saved").orElseThrow();
    assertThat(found.getUserAuthorities()).containsExactly(authority);
    assertThat(found.getGroups()).containsExactly(group);
    // Before any link exists, the three latest-link getters return null rather than an empty
    // value.
    assertThat(found.getLatestLink()).isNull();
    assertThat(found.getLatestRegistrationLink()).isNull();
    assertThat(found.getLatestPasswordChange()).isNull();

    // The registration link expires in one day and the password change in two, so the latest link
    // overall is the password change.
    linkService.saveUserRegistrationLink(UserRegistrationLinkDto.builder().code("users-reg")
        .expiration(LocalDateTime.now().plusDays(1)).status(LinkStatus.ACTIVE).user(found).build());
    linkService.savePasswordChangeLink(PasswordChangeDto.builder().code("users-pwd")
        .expiration(LocalDateTime.now().plusDays(2)).status(LinkStatus.ACTIVE).user(found).build());

    // Loaded again because found was read before the links existed.
    UserDto byId = userService.findById(user.getId()).orElseThrow();
    assertThat(byId.getLatestRegistrationLink().getCode()).isEqualTo("users-reg");
    assertThat(byId.getLatestPasswordChange().getCode()).isEqualTo("users-pwd");
    assertThat(byId.getLatestLink().getCode()).isEqualTo("users-pwd");
    // findAll fills in the same latest links as findById; the filter picks the saved user out of
    // the whole list.
    assertThat(userService.findAll()).filteredOn(u -> u.equals(user)).singleElement()
        .extracting(u -> u.getLatestRegistrationLink().getCode()).isEqualTo("users-reg");
  }

  @Test
  void switchEnableUserFlipsTheStoredState() {
    UserDto user = newUser("users-switch", "secret");
    // A newly created user is enabled, so one switch disables it.
    userService.switchEnableUser(user);
    assertThat(userService.findById(user.getId()).orElseThrow().isEnabled()).isFalse();
    // The second switch is given the reloaded user, whose flag is false, and stores true again.
    userService.switchEnableUser(userService.findById(user.getId()).orElseThrow());
    assertThat(userService.findById(user.getId()).orElseThrow().isEnabled()).isTrue();
  }

  @Test
  void passwordsAreValidatedAndUpdated() {
    newUser("users-password", "secret");
    assertThat(userService.validatePassword("users-password", "secret")).isTrue();
    assertThat(userService.validatePassword("users-password", "wrong")).isFalse();

    // updatePasswordByUser takes the plain password, as validatePassword does, and the old
    // password stops validating afterwards.
    userService.updatePasswordByUser("users-password", "changed");
    assertThat(userService.validatePassword("users-password", "changed")).isTrue();
    assertThat(userService.validatePassword("users-password", "secret")).isFalse();

    // For an unknown username, both methods throw ServiceException instead of returning false.
    assertThatThrownBy(() -> userService.validatePassword("users-unknown", "secret"))
        .isInstanceOf(ServiceException.class);
    assertThatThrownBy(() -> userService.updatePasswordByUser("users-unknown", "secret"))
        .isInstanceOf(ServiceException.class);
  }

  @Test
  void countUsersCountsStoredUsers() {
    long before = userService.countUsers();
    newUser("users-counted", "secret");
    // The count grows by exactly one and equals the size of findAll.
    assertThat(userService.countUsers()).isEqualTo(before + 1)
        .isEqualTo(userService.findAll().size());
  }

  @Test
  void deleteRemovesTheUserAndItsLinks() {
    UserDto user = newUser("users-deleted", "secret");
    linkService.saveUserRegistrationLink(UserRegistrationLinkDto.builder().code("users-del-reg")
        .expiration(LocalDateTime.now().plusDays(1)).status(LinkStatus.ACTIVE).user(user).build());
    linkService.savePasswordChangeLink(PasswordChangeDto.builder().code("users-del-pwd")
        .expiration(LocalDateTime.now().plusDays(1)).status(LinkStatus.ACTIVE).user(user).build());

    // Deleting the user also deletes both of its links, so findByCode finds neither afterwards.
    userService.delete(user);

    assertThat(userService.findById(user.getId())).isEmpty();
    assertThat(linkService.findByCode("users-del-reg")).isEmpty();
    assertThat(linkService.findByCode("users-del-pwd")).isEmpty();
  }
}
