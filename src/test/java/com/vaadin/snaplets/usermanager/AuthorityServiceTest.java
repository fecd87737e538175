/*
 * Checks the authority service's reads, counts and deletion, using inherited helpers to create
 * authorities, groups, users and links. Reads by name, by id and through findAll each fill in the
 * latest registration link, and findAllWithoutAnonymous leaves out ANONYMOUS. Deleting an
 * authority must remove it from groups, users, both sets of an access rule and its links.
 * ANONYMOUS itself cannot be deleted.
 */
package com.vaadin.snaplets.usermanager;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.flowingcode.backendcore.validation.ValidationException;
import com.vaadin.snaplets.usermanager.model.AccessRuleDto;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;
import com.vaadin.snaplets.usermanager.model.UserDto;
import com.vaadin.snaplets.usermanager.service.AccessRuleService;

import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class AuthorityServiceTest extends ServiceTestSupport {

  @Autowired
  AccessRuleService ruleService;

  @Test
  void authoritiesAreSavedUpdatedAndReadWithTheirLatestLink() {
    AuthorityDto authority = newAuthority("AUTH_OLD");
    authority.setName("AUTH_NEW");
    authorityService.update(authority);
    // update renames the stored row instead of adding one, so the old name no longer resolves.
    assertThat(authorityService.findByName("AUTH_OLD")).isEmpty();
    // No link exists yet, so latestLink is null.
    assertThat(authorityService.findByName("AUTH_NEW").orElseThrow().getLatestLink()).isNull();

    authorityLink("auth-link", authority, 1);
    assertThat(authorityService.findByName("AUTH_NEW").orElseThrow().getLatestLink().getCode())
        .isEqualTo("auth-link");
    assertThat(authorityService.findById(authority.getId()).orElseThrow().getLatestLink())
        .isNotNull();
    assertThat(authorityService.findAll()).filteredOn(a -> a.equals(authority)).singleElement()
        .extracting(a -> a.getLatestLink().getCode()).isEqualTo("auth-link");
    // ADMIN and ANONYMOUS are not created in this test, so they must already be stored.
    assertThat(authorityService.findAllWithoutAnonymous()).extracting(AuthorityDto::getName)
        .contains("ADMIN", "AUTH_NEW").doesNotContain("ANONYMOUS");
  }

  @Test
  void countsIncludeAuthoritiesHeldThroughGroups() {
    AuthorityDto direct = newAuthority("AUTH_COUNT_DIRECT");
    AuthorityDto grouped = newAuthority("AUTH_COUNT_GROUPED");
    var group = newGroup("auth-count-group", grouped);
    newGroup("auth-count-group-2", grouped, direct);
    newUser("auth-count-member", "secret", group);
    // direct is held by holder itself and by group 2; grouped is held by group and group 2.
    UserDto holder = UserDto.builder().username("auth-count-holder")
        .userAuthorities(Set.of(direct)).groups(Set.of(group)).build();
    userService.save(holder);

    // Users: direct counts only holder (1); grouped counts the member and holder through group
    // (2), so membership adds to the count.
    assertThat(authorityService.getUserCountPerAuthority()).containsEntry(direct, 1)
        .containsEntry(grouped, 2);
    // Groups: direct is only in group 2 (1); grouped is in both (2).
    assertThat(authorityService.getGroupCountPerAuthority()).containsEntry(direct, 1)
        .containsEntry(grouped, 2);
  }

  @Test
  void deleteRefusesAnonymousAndRemovesOthersEverywhere() {
    // ANONYMOUS is looked up, not created, and its delete must throw.
    AuthorityDto anonymous = authorityService.findByName("ANONYMOUS").orElseThrow();
    assertThatThrownBy(() -> authorityService.delete(anonymous))
        .isInstanceOf(ValidationException.class);

    AuthorityDto removed = newAuthority("AUTH_REMOVED");
    AuthorityDto kept = newAuthority("AUTH_KEPT");
    // removed is referenced from every place that can hold it: a group, a user's own set, both
    // sets of a rule and a registration link.
    var group = newGroup("auth-removed-group", removed, kept);
    UserDto user = UserDto.builder().username("auth-removed-user")
        .userAuthorities(Set.of(removed)).build();
    user.setId(userService.save(user));
    AccessRuleDto rule = AccessRuleDto.builder().priority(1).description("auth-removed-rule")
        .necessaryAuthorities(Set.of(removed, kept)).disalowedAuthorities(Set.of(removed)).build();
    rule.setId(ruleService.save(rule));
    authorityLink("auth-removed-link", removed, 1);

    authorityService.delete(removed);

    assertThat(authorityService.findById(removed.getId())).isEmpty();
    // kept stays in the group and in the rule, so the delete takes out only the one authority.
    assertThat(groupService.findById(group.getId()).orElseThrow().getAuthorities())
        .containsExactly(kept);
    assertThat(userService.findById(user.getId()).orElseThrow().getUserAuthorities()).isEmpty();
    AccessRuleDto storedRule = ruleService.findById(rule.getId()).orElseThrow();
    assertThat(storedRule.getNecessaryAuthorities()).containsExactly(kept);
    assertThat(storedRule.getDisalowedAuthorities()).isEmpty();
    assertThat(linkService.findByCode("auth-removed-link")).isEmpty();
  }
}
