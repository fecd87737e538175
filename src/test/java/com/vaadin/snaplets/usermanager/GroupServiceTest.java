/*
 * Checks the group service against stored users. Membership is kept on users, so groupsOf reloads
 * a user to see its groups after a save, rename or delete. It also checks the member count per
 * group and that every read fills in the latest registration link.
 */
package com.vaadin.snaplets.usermanager;

import static org.assertj.core.api.Assertions.assertThat;

import com.vaadin.snaplets.usermanager.model.GroupDto;
import com.vaadin.snaplets.usermanager.model.GroupRegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.LinkStatus;
import com.vaadin.snaplets.usermanager.model.UserDto;

import java.time.LocalDateTime;
import java.util.Set;

import org.junit.jupiter.api.Test;

class GroupServiceTest extends ServiceTestSupport {

  /**
   * Reloads from storage, because the local UserDto does not see membership changes made by the
   * service.
   */
  private Set<GroupDto> groupsOf(UserDto user) {
    return userService.findById(user.getId()).orElseThrow().getGroups();
  }

  @Test
  void saveWithUsersSetsExactlyThoseMembers() {
    UserDto first = newUser("groups-first", "secret");
    UserDto second = newUser("groups-second", "secret");
    GroupDto group = GroupDto.builder().name("groups-members").build();
    // save with a user set returns the new id, stored here so the group equals its reloaded
    // copies.
    group.setId(groupService.save(group, Set.of(first)));
    assertThat(groupsOf(first)).containsExactly(group);

    // Saving again with only second replaces the member set: first is removed, not kept alongside.
    groupService.save(group, Set.of(userService.findById(second.getId()).orElseThrow()));
    assertThat(groupsOf(first)).isEmpty();
    assertThat(groupsOf(second)).containsExactly(group);
  }

  @Test
  void updateRenamesWithoutTouchingMembers() {
    GroupDto group = newGroup("groups-old-name");
    UserDto member = newUser("groups-renamed-member", "secret", group);
    group.setName("groups-new-name");

    // update gets no user set, so members stay as they were and only see the new name.
    groupService.update(group);

    assertThat(groupService.findByName("groups-new-name")).isPresent();
    assertThat(groupService.findByName("groups-old-name")).isEmpty();
    assertThat(groupsOf(member)).extracting(GroupDto::getName).containsExactly("groups-new-name");
  }

  @Test
  void userCountPerGroupCountsMembersAndSkipsEmptyGroups() {
    GroupDto full = newGroup("groups-full");
    GroupDto empty = newGroup("groups-empty");
    newUser("groups-member-1", "secret", full);
    newUser("groups-member-2", "secret", full);

    var counts = groupService.getUserCountPerGroup();
    // empty has no members and gets no entry, rather than a count of zero.
    assertThat(counts).containsEntry(full, 2).doesNotContainKey(empty);
  }

  @Test
  void readsFillTheLatestLink() {
    GroupDto group = newGroup("groups-linked");
    assertThat(group.getLatestLink()).isNull();
    linkService.saveGroupRegistrationLink(GroupRegistrationLinkDto.builder().code("groups-link")
        .expiration(LocalDateTime.now().plusDays(1)).status(LinkStatus.ACTIVE).group(group).build());

    assertThat(groupService.findByName("groups-linked").orElseThrow().getLatestLink().getCode())
        .isEqualTo("groups-link");
    assertThat(groupService.findById(group.getId()).orElseThrow().getLatestLink().getCode())
        .isEqualTo("groups-link");
    assertThat(groupService.findAll()).filteredOn(g -> g.equals(group)).singleElement()
        .extracting(g -> g.getLatestLink().getCode()).isEqualTo("groups-link");
    // An unknown name gives an empty Optional instead of throwing.
    assertThat(groupService.findByName("groups-unknown")).isEmpty();
  }

  @Test
  void deleteRemovesTheGroupFromMembersWithItsLinks() {
    GroupDto group = newGroup("groups-deleted");
    UserDto member = newUser("groups-deleted-member", "secret", group);
    linkService.saveGroupRegistrationLink(GroupRegistrationLinkDto.builder().code("groups-del-link")
        .expiration(LocalDateTime.now().plusDays(1)).status(LinkStatus.ACTIVE).group(group).build());

    // Deleting must also take the group off its members and delete its registration links; both
    // are checked below.
    groupService.delete(group);

    assertThat(groupService.findById(group.getId())).isEmpty();
    assertThat(groupsOf(member)).isEmpty();
    assertThat(linkService.findByCode("groups-del-link")).isEmpty();
  }
}
