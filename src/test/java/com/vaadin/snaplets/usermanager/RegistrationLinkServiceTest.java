/*
 * Tests RegistrationLinkService over four kinds of link (user registration, password change, group
 * and authority), each saved through its own save method and read back by code. The helpers build
 * a link that expires a number of days from now, negative for one already past, and set the id the
 * service returns on the DTO. The tests show that an ACTIVE link past its expiration reads back as
 * EXPIRED, that a second link is refused while its owner's latest link is live, how the latest
 * link is chosen, and what completing each kind of link stores.
 */
package com.vaadin.snaplets.usermanager;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.flowingcode.backendcore.exception.ServiceException;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;
import com.vaadin.snaplets.usermanager.model.GroupDto;
import com.vaadin.snaplets.usermanager.model.GroupRegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.LinkStatus;
import com.vaadin.snaplets.usermanager.model.PasswordChangeDto;
import com.vaadin.snaplets.usermanager.model.RegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.UserDto;
import com.vaadin.snaplets.usermanager.model.UserRegistrationLinkDto;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;
import org.springframework.security.core.GrantedAuthority;

class RegistrationLinkServiceTest extends ServiceTestSupport {

  /**
   * Negative days give an expiration in the past.
   */
  private static LocalDateTime inDays(int days) {
    return LocalDateTime.now().plusDays(days);
  }

  private UserRegistrationLinkDto userLink(String code, UserDto user, int days) {
    UserRegistrationLinkDto link = UserRegistrationLinkDto.builder().code(code)
        .expiration(inDays(days)).status(LinkStatus.ACTIVE).user(user).build();
    // The returned id is set on the DTO so callers can compare it with what findByCode returns.
    link.setId(linkService.saveUserRegistrationLink(link));
    return link;
  }

  private PasswordChangeDto passwordLink(String code, UserDto user, int days) {
    PasswordChangeDto link = PasswordChangeDto.builder().code(code).expiration(inDays(days))
        .status(LinkStatus.ACTIVE).user(user).build();
    link.setId(linkService.savePasswordChangeLink(link));
    return link;
  }

  /**
   * Unlike the user and password helpers, this one takes the status, so tests can store links that
   * are already EXPIRED or SUCCESS.
   */
  private GroupRegistrationLinkDto groupLink(String code, GroupDto group, int days,
      LinkStatus status) {
    GroupRegistrationLinkDto link = GroupRegistrationLinkDto.builder().code(code)
        .expiration(inDays(days)).status(status).group(group).build();
    link.setId(linkService.saveGroupRegistrationLink(link));
    return link;
  }

  /**
   * Fails the test with NoSuchElementException when no link has the code.
   */
  private LinkStatus statusOf(String code) {
    return linkService.findByCode(code).orElseThrow().getStatus();
  }

  @Test
  void linksAreSavedAndTheirStatusIsReadBack() {
    UserDto user = newUser("links-status", "secret");
    Integer id = userLink("links-active", user, 1).getId();
    // Saved as ACTIVE but with an expiration one day ago.
    passwordLink("links-expired", user, -1);

    RegistrationLinkDto active = linkService.findByCode("links-active").orElseThrow();
    assertThat(active).isInstanceOf(UserRegistrationLinkDto.class);
    assertThat(active.getId()).isEqualTo(id);
    assertThat(active.getStatus()).isEqualTo(LinkStatus.ACTIVE);
    // EXPIRED comes back although ACTIVE was saved, so reading a link takes its expiration into
    // account.
    assertThat(statusOf("links-expired")).isEqualTo(LinkStatus.EXPIRED);

    // Completing still works on the expired link and turns it into SUCCESS.
    linkService.completePasswordChange(
        (PasswordChangeDto) linkService.findByCode("links-expired").orElseThrow(), "encoded");
    assertThat(statusOf("links-expired")).isEqualTo(LinkStatus.SUCCESS);
  }

  @Test
  void aSecondLinkIsRefusedWhileTheLatestIsLive() {
    UserDto user = newUser("links-second", "secret");
    GroupDto group = newGroup("links-second-group");
    AuthorityDto authority = newAuthority("LINKS_SECOND");
    // The active link saved after this expired one is accepted, so an expired link does not block
    // a new one.
    userLink("links-second-expired", user, -1);
    userLink("links-second-active", user, 1);
    passwordLink("links-second-pwd", user, 1);
    groupLink("links-second-group", group, 1, LinkStatus.ACTIVE);
    authorityLink("links-second-auth", authority, 1);

    // Each kind is refused while its owner already has a live link of that kind; the password link
    // for the same user was accepted above next to the live registration link, so the check is
    // made per kind.
    assertThatThrownBy(() -> userLink("links-refused-1", user, 1))
        .isInstanceOf(ServiceException.class);
    assertThatThrownBy(() -> passwordLink("links-refused-2", user, 1))
        .isInstanceOf(ServiceException.class);
    assertThatThrownBy(() -> groupLink("links-refused-3", group, 1, LinkStatus.ACTIVE))
        .isInstanceOf(ServiceException.class);
    assertThatThrownBy(() -> authorityLink("links-refused-4", authority, 1))
        .isInstanceOf(ServiceException.class);

    // The username argument is null here; with a user link the later test passes "ignored" and the
    // invited user keeps its own name.
    linkService.completeUserRegistration(null, "encoded",
        linkService.findByCode("links-second-active").orElseThrow());
    // The completed link is now SUCCESS, and that still blocks a second registration link for the
    // user.
    assertThatThrownBy(() -> userLink("links-refused-5", user, 1))
        .isInstanceOf(ServiceException.class);
    // A completed password change, unlike a completed registration, does not block a new password
    // link.
    linkService.completePasswordChange(
        (PasswordChangeDto) linkService.findByCode("links-second-pwd").orElseThrow(), "encoded");
    passwordLink("links-second-pwd-2", user, 1);
  }

  /**
   * An ACTIVE link wins, then a SUCCESS link, then among the rest the one expiring last; for
   * example, the SUCCESS link that expired three days ago beats the EXPIRED one from one day ago.
   */
  @Test
  void latestLinkPrefersActiveThenSuccessThenTheLastToExpire() {
    GroupDto group = newGroup("links-latest-group");
    // With no links the result is an empty Optional.
    assertThat(linkService.getLatestLinkByGroup(group)).isEmpty();
    groupLink("links-latest-old", group, -2, LinkStatus.EXPIRED);
    groupLink("links-latest-newer", group, -1, LinkStatus.EXPIRED);
    assertThat(linkService.getLatestLinkByGroup(group).orElseThrow().getCode())
        .isEqualTo("links-latest-newer");
    // Expired earlier than both existing links, yet chosen because SUCCESS ranks above EXPIRED.
    groupLink("links-latest-success", group, -3, LinkStatus.SUCCESS);
    assertThat(linkService.getLatestLinkByGroup(group).orElseThrow().getCode())
        .isEqualTo("links-latest-success");
    groupLink("links-latest-active", group, 1, LinkStatus.ACTIVE);
    assertThat(linkService.getLatestLinkByGroup(group).orElseThrow().getCode())
        .isEqualTo("links-latest-active");
    // getLinksByGroup returns every link of the group whatever its status.
    assertThat(linkService.getLinksByGroup(group)).extracting(RegistrationLinkDto::getCode)
        .containsExactlyInAnyOrder("links-latest-old", "links-latest-newer",
            "links-latest-success", "links-latest-active");

    AuthorityDto authority = newAuthority("LINKS_LATEST");
    assertThat(linkService.getLatestLinkByAuthority(authority)).isEmpty();
    authorityLink("links-latest-auth", authority, 1);
    assertThat(linkService.getLatestLinkByAuthority(authority).orElseThrow().getCode())
        .isEqualTo("links-latest-auth");
    assertThat(linkService.getLinksByAuthority(authority)).hasSize(1);

    UserDto user = newUser("links-latest-user", "secret");
    assertThat(linkService.getLatestLinkByUser(user)).isEmpty();
    assertThat(linkService.getLatestRegistrationLinkByUser(user)).isEmpty();
    assertThat(linkService.getLatestPasswordChangeByUser(user)).isEmpty();
    // Both links are ACTIVE and the registration link expires later, so it is the user's latest
    // link overall, while each kind-specific getter returns its own link.
    userLink("links-latest-reg", user, 2);
    passwordLink("links-latest-pwd", user, 1);
    assertThat(linkService.getLatestLinkByUser(user).orElseThrow().getCode())
        .isEqualTo("links-latest-reg");
    assertThat(linkService.getLatestRegistrationLinkByUser(user).orElseThrow().getCode())
        .isEqualTo("links-latest-reg");
    assertThat(linkService.getLatestPasswordChangeByUser(user).orElseThrow().getCode())
        .isEqualTo("links-latest-pwd");
  }

  /**
   * On a user link, completion sets the password of the invited user; on a group or authority link
   * it creates a new user with the given name, placed in that group or given that authority.
   */
  @Test
  void completingARegistrationSetsThePasswordOrCreatesTheUser() {
    // The password set here is replaced when the registration completes.
    UserDto invited = newUser("links-invited", "unknown");
    userLink("links-complete-user", invited, 1);
    GroupDto group = newGroup("links-complete-group", newAuthority("LINKS_GROUP_AUTH"));
    groupLink("links-complete-group", group, 1, LinkStatus.ACTIVE);
    authorityLink("links-complete-auth", newAuthority("LINKS_AUTH"), 1);

    // The password is passed already encoded, and login with the plain text succeeds afterwards,
    // so the service stores this value as given.
    linkService.completeUserRegistration("ignored", passwordEncoder.encode("invited-pw"),
        linkService.findByCode("links-complete-user").orElseThrow());
    linkService.completeUserRegistration("links-by-group", passwordEncoder.encode("group-pw"),
        linkService.findByCode("links-complete-group").orElseThrow());
    linkService.completeUserRegistration("links-by-auth", passwordEncoder.encode("auth-pw"),
        linkService.findByCode("links-complete-auth").orElseThrow());

    assertThat(statusOf("links-complete-user")).isEqualTo(LinkStatus.SUCCESS);
    // login throws if authentication fails, so these three lines check the passwords that
    // completion stored.
    login("links-invited", "invited-pw");
    login("links-by-group", "group-pw");
    login("links-by-auth", "auth-pw");
    // The user created from the group link belongs to exactly that group.
    assertThat(userService.findByUsername("links-by-group").orElseThrow().getGroups())
        .containsExactly(group);
    // The user created from the authority link holds only that link's authority, as read through
    // Spring Security's UserDetails.
    assertThat(userDetailsService.loadUserByUsername("links-by-auth").getAuthorities())
        .extracting(GrantedAuthority::getAuthority).containsExactly("LINKS_AUTH");
  }

  @Test
  void completingAPasswordChangeSetsThePassword() {
    UserDto user = newUser("links-change", "old-pw");
    passwordLink("links-change", user, 1);

    linkService.completePasswordChange(
        (PasswordChangeDto) linkService.findByCode("links-change").orElseThrow(),
        passwordEncoder.encode("new-pw"));

    assertThat(statusOf("links-change")).isEqualTo(LinkStatus.SUCCESS);
    // validatePassword takes the plain text, while completePasswordChange took the encoded value.
    assertThat(userService.validatePassword("links-change", "new-pw")).isTrue();
  }

  @Test
  void expirationDaysHaveDefaults() {
    // With no expiration properties set, the service uses 7 default and 99 maximum days.
    assertThat(linkService.getDefaultDaysToExpiration()).isEqualTo(7);
    assertThat(linkService.getMaximumDaysToExpiration()).isEqualTo(99);
  }

}
