/*
 * Drives logins through the inherited login helper and userDetailsService, checking granted
 * authorities, refusals and the last-login stamp.
 */
package com.vaadin.snaplets.usermanager;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.vaadin.snaplets.usermanager.model.UserDto;

import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.core.GrantedAuthority;

class LoginTest extends ServiceTestSupport {

  @Test
  void adminLogsInWithAdminAuthority() {
    assertThat(login("admin", "admin").getAuthorities()).extracting(GrantedAuthority::getAuthority)
        .contains("ADMIN");
  }

  @Test
  void wrongPasswordDisabledAndUnknownUsersAreRefused() {
    UserDto user = newUser("login-disabled", "secret");
    // A wrong password and an unknown user both give BadCredentialsException, so the two cases
    // cannot be told apart by exception type.
    assertThatThrownBy(() -> login("admin", "wrong")).isInstanceOf(BadCredentialsException.class);
    assertThatThrownBy(() -> login("nobody", "admin")).isInstanceOf(BadCredentialsException.class);

    // Flips enabled from its default true to false.
    userService.switchEnableUser(user);
    assertThatThrownBy(() -> userDetailsService.loadUserByUsername("login-disabled"))
        .isInstanceOf(DisabledException.class);
    // The login wraps the DisabledException, so only the root cause is checked.
    assertThatThrownBy(() -> login("login-disabled", "secret"))
        .hasRootCauseInstanceOf(DisabledException.class);
  }

  @Test
  void onlyASuccessfulLoginStampsLastLoginAndGroupAuthoritiesAreIncluded() {
    var groupAuthority = newAuthority("LOGIN_GROUP_AUTH");
    newUser("login-member", "secret", newGroup("login-group", groupAuthority));

    // Neither loading the details nor the failed attempt below counts as a login; lastLogin stays
    // null until the right password.
    var details = userDetailsService.loadUserByUsername("login-member");
    assertThatThrownBy(() -> login("login-member", "wrong"))
        .isInstanceOf(BadCredentialsException.class);

    // The user holds no authority of its own, so its only one comes from its group.
    assertThat(details.getAuthorities()).extracting(GrantedAuthority::getAuthority)
        .containsExactly("LOGIN_GROUP_AUTH");
    assertThat(userService.findByUsername("login-member").orElseThrow().getLastLogin()).isNull();
    login("login-member", "secret");
    assertThat(userService.findByUsername("login-member").orElseThrow().getLastLogin()).isNotNull();
  }
}
