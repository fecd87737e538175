/*
 * Checks the remember-me token store behind PersistentLoginService in the Spring context that
 * ServiceTestSupport boots: tokens are created, read back by series, updated, and removed per
 * user. Each test first creates its users with newUser, because creating a token for a username
 * with no stored user fails with ServiceException. Usernames and series are distinct in every
 * test, so the rows of one test do not affect another's checks.
 */
package com.vaadin.snaplets.usermanager;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.flowingcode.backendcore.exception.ServiceException;
import com.vaadin.snaplets.usermanager.service.PersistentLoginService;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.web.authentication.rememberme.PersistentRememberMeToken;

class PersistentLoginServiceTest extends ServiceTestSupport {

  @Autowired
  PersistentLoginService loginService;

  /**
   * Stamps the token with the current time; used wherever the date is not checked.
   */
  private void token(String username, String series, String value) {
    loginService.createNewToken(new PersistentRememberMeToken(username, series, value, new Date()));
  }

  @Test
  void tokensAreStoredReadAndUpdated() {
    newUser("tokens-user", "secret");
    // One minute in the past, so the date later written by updateToken differs from this one and
    // the second date check proves the update happened.
    Date used = new Date(System.currentTimeMillis() - 60_000);
    loginService.createNewToken(new PersistentRememberMeToken("tokens-user", "series-1", "v1", used));

    PersistentRememberMeToken read = loginService.getTokenForSeries("series-1");
    assertThat(read.getUsername()).isEqualTo("tokens-user");
    assertThat(read.getSeries()).isEqualTo("series-1");
    assertThat(read.getTokenValue()).isEqualTo("v1");
    // Comparing epoch milliseconds keeps the check independent of which Date subclass the store
    // hands back.
    assertThat(read.getDate().getTime()).isEqualTo(used.getTime());

    Date later = new Date();
    loginService.updateToken("series-1", "v2", later);
    read = loginService.getTokenForSeries("series-1");
    assertThat(read.getTokenValue()).isEqualTo("v2");
    assertThat(read.getDate().getTime()).isEqualTo(later.getTime());
    // findBySeries returns the stored entry with its owning user, unlike getTokenForSeries, which
    // returns the Spring token.
    assertThat(loginService.findBySeries("series-1").orElseThrow().getUser().getUsername())
        .isEqualTo("tokens-user");
  }

  @Test
  void unknownUsersAndSeriesAreRefusedOrMissing() {
    // A missing series gives null from getTokenForSeries but an empty Optional from findBySeries.
    assertThat(loginService.getTokenForSeries("series-unknown")).isNull();
    assertThat(loginService.findBySeries("series-unknown")).isEmpty();
    assertThatThrownBy(() -> token("tokens-nobody", "series-2", "v"))
        .isInstanceOf(ServiceException.class);
    // updateToken on a series that is not stored throws instead of doing nothing.
    assertThatThrownBy(() -> loginService.updateToken("series-unknown", "v", new Date()))
        .isInstanceOf(ServiceException.class);
  }

  @Test
  void removeUserTokensAndDeleteAllByUsernameDeleteEveryTokenOfTheUser() {
    newUser("tokens-removed", "secret");
    newUser("tokens-deleted", "secret");
    newUser("tokens-other", "secret");
    token("tokens-removed", "series-r1", "v");
    token("tokens-removed", "series-r2", "v");
    token("tokens-deleted", "series-d1", "v");
    token("tokens-other", "series-o1", "v");

    // The two removal methods run on different users so each is checked on its own; the token of
    // tokens-other surviving shows that both delete only the named user's tokens.
    loginService.removeUserTokens("tokens-removed");
    loginService.deleteAllByUsername("tokens-deleted");

    assertThat(loginService.getTokenForSeries("series-r1")).isNull();
    assertThat(loginService.getTokenForSeries("series-r2")).isNull();
    assertThat(loginService.getTokenForSeries("series-d1")).isNull();
    assertThat(loginService.getTokenForSeries("series-o1")).isNotNull();
  }
}
