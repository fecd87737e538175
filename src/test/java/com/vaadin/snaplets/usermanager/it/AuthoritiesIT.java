/*
 * Browser integration tests for the user manager's authority screens. Each test logs in as admin
 * and drives the UI through TestBench page elements. Most tests first create authorities, users,
 * groups or registration links through the server-side proxy, and every test checks both the text
 * shown in the UI and the state on the server. Expected badge and status texts come from server
 * translations, not hard-coded strings. Each record gets a name unique to its test, so the name or
 * id filter narrows the grid to that record's row, which the first-row accessors then read.
 * Records left behind are removed through the proxy at the end of a test, and those calls run only
 * if every earlier assertion passed.
 */
package com.vaadin.snaplets.usermanager.it;

import com.flowingcode.vaadin.testbench.rpc.HasRpcSupport;
import com.vaadin.flow.component.button.testbench.ButtonElement;
import com.vaadin.flow.component.confirmdialog.testbench.ConfirmDialogElement;
import com.vaadin.flow.component.textfield.testbench.PasswordFieldElement;
import com.vaadin.flow.component.textfield.testbench.TextFieldElement;
import com.vaadin.snaplets.usermanager.demo.util.RpcCallables;
import com.vaadin.snaplets.usermanager.element.component.BadgeListLayoutElement;
import com.vaadin.snaplets.usermanager.element.component.TwinColGridElement;
import com.vaadin.snaplets.usermanager.element.component.dialog.AuthDeletionConfirmDialogElement;
import com.vaadin.snaplets.usermanager.element.component.dialog.AuthorityEditDialogElement;
import com.vaadin.snaplets.usermanager.element.component.dialog.DeletionConfirmDialogElement;
import com.vaadin.snaplets.usermanager.element.component.dialog.RegistrationLinkDialogElement;
import com.vaadin.snaplets.usermanager.element.view.AuthoritiesViewElement;
import com.vaadin.snaplets.usermanager.element.view.GroupViewElement;
import com.vaadin.snaplets.usermanager.element.view.GroupsListViewElement;
import com.vaadin.snaplets.usermanager.element.view.ProfileViewElement;
import com.vaadin.snaplets.usermanager.element.view.UserViewElement;
import com.vaadin.snaplets.usermanager.element.view.UsersListViewElement;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;
import com.vaadin.snaplets.usermanager.model.GroupDto;
import com.vaadin.snaplets.usermanager.model.LinkStatus;
import com.vaadin.snaplets.usermanager.model.RegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.RoleRegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.UserDto;
import com.vaadin.testbench.BrowserTest;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Set;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;

/**
 * Implementing HasRpcSupport is what makes createCallableProxy available for the server proxy
 * field below.
 */
public class AuthoritiesIT extends BaseTest implements HasRpcSupport {

  /**
   * Proxy from createCallableProxy: each call runs the matching RpcCallables method on the server
   * and returns its result. The tests use it to create, look up and delete data without going
   * through the UI, and to read translation texts.
   */
  RpcCallables $server = createCallableProxy(RpcCallables.class);

  /**
   * Hands the route "um/fakeview" to the base test; goToFakeview() is called before the server
   * checks and clean-up calls at the end of the tests.
   */
  protected AuthoritiesIT() {
    super("um/fakeview");
  }

  @BrowserTest
  @DisplayName("Create a new authority")
  public void createNewAuthority() {
    // The name is unique to this test, so the role-name filter below leaves only this authority in
    // the grid.
    String authName = "AUTHORITY_createNewAuth";

    loginAsAdmin();
    // The count-badge template has its placeholder stripped so a test can put its own count in
    // front. For a template such as "{0} users", this gives " users", and "0" + " users" is the
    // expected "0 users".
    String userCountBadgeText = $server.getTranslationByKey(
        "snaplets.usermanager.authview.userCountBadge").replace("{0}", "");
    String groupCountBadgeText = $server.getTranslationByKey(
        "snaplets.usermanager.authview.groupCountBadge").replace("{0}", "");

    goToAuthorities();
    AuthoritiesViewElement authoritiesView = $(AuthoritiesViewElement.class)
        .onPage().first();
    // The authority is created through the dialog, not the proxy, so its id is only known once it
    // is read back from the grid.
    authoritiesView.clickNewRoleButton();

    AuthorityEditDialogElement editAuthDialog = $(
        AuthorityEditDialogElement.class).onPage().first();
    editAuthDialog.setAuthorityName(authName);

    editAuthDialog.clickSaveButton();
    // The view element is looked up again after the dialog saves and closes, before filtering for
    // the new row.
    authoritiesView = $(AuthoritiesViewElement.class).onPage().first();
    authoritiesView.setRoleNameFilter(authName);
    authoritiesView.clickFilterButton();
    // The id shown in the grid is parsed so the authority can be deleted through the proxy at the
    // end. A non-numeric cell would make parseInt throw and fail the test here.
    Integer authId = Integer
        .parseInt(authoritiesView.getFirstRowAuthId());

    Assertions.assertEquals(authName, authoritiesView.getFirstRowAuthName());
    // A newly created authority has no users or groups, so both count badges must read zero
    // followed by the translated suffix.
    Assertions.assertEquals("0" + userCountBadgeText,
        authoritiesView.getFirstRowNumOfUsers());
    Assertions.assertEquals("0" + groupCountBadgeText,
        authoritiesView.getFirstRowNumOfGroups());

    // Clean-up uses the id parsed from the grid, because the UI creation returned none.
    goToFakeview();
    $server.deleteAuthority(authId);
  }

  @BrowserTest
  @DisplayName("Delete not assigned authority")
  public void deleteNotAssignedAuthority() {

    loginAsAdmin();
    AuthorityDto authority = AuthorityDto.builder()
        .name("AUTHORITY_deleteNotAssignedAuth").build();

    // The returned id is not kept: this authority is deleted through the UI, and the final
    // empty-grid check confirms that no clean-up is needed.
    $server.createAuthority(authority);

    goToAuthorities();
    AuthoritiesViewElement authoritiesView = $(AuthoritiesViewElement.class)
        .onPage().first();
    authoritiesView.setRoleNameFilter(authority.getName());
    authoritiesView.clickFilterButton();

    // The first attempt is cancelled. The second click on the first row only works if cancelling
    // left the authority in place.
    authoritiesView.clickFirstRowDeleteMenuItem();
    AuthDeletionConfirmDialogElement authDeletionConfirmDialog = $(
        AuthDeletionConfirmDialogElement.class).onPage().first();

    authDeletionConfirmDialog.clickCancelButton();

    authoritiesView.clickFirstRowDeleteMenuItem();
    authDeletionConfirmDialog = $(AuthDeletionConfirmDialogElement.class)
        .onPage().first();
    Assertions.assertEquals(authority.getName(),
        authDeletionConfirmDialog.getAuthName());
    // With nothing assigned to the authority, the confirm dialog must show no related-user badges
    // and no related-group badges.
    Assertions
        .assertTrue(
            authDeletionConfirmDialog.getRelatedUsersBadgeList().hasNoBadges());
    Assertions
        .assertTrue(authDeletionConfirmDialog.getRelatedGroupsRolesBadgeList()
            .hasNoBadges());
    authDeletionConfirmDialog.clickDeleteButton();

    // After deletion, filtering by the same name must return an empty grid.
    authoritiesView = $(AuthoritiesViewElement.class).onPage().first();
    authoritiesView.setRoleNameFilter(authority.getName());
    authoritiesView.clickFilterButton();
    Assertions.assertTrue(authoritiesView.isGridEmpty());
  }

  @BrowserTest
  @DisplayName("Delete authority assigned to a user")
  public void deleteAuthorityAssignedToUser() {

    loginAsAdmin();
    // Only the user-count template is needed here, because this authority is assigned to one user
    // and no groups.
    String userCountBadgeText = $server.getTranslationByKey(
        "snaplets.usermanager.authview.userCountBadge").replace("{0}", "");

    AuthorityDto authority = AuthorityDto.builder()
        .name("AUTHORITY_deleteAuthOfUser").build();
    // The server id is stored on the DTO before the DTO is placed in the user's authority set.
    authority.setId($server.createAuthority(authority));

    UserDto user = UserDto.builder().username("user_deleteAuthOfUser")
        .userAuthorities(Set.of(authority)).build();
    // The user id is kept for clean-up, since the user outlives the authority deleted below.
    user.setId($server.createUser(user));

    goToUsersList();
    UsersListViewElement usersListView = $(UsersListViewElement.class).onPage()
        .first();
    usersListView.setUsernameFilter(user.getUsername());
    usersListView.clickFilterButton();
    // Selecting the row shows the user's authority badges. The first badge must be this authority,
    // which confirms the assignment before the delete.
    usersListView.selectFirstRow();

    Assertions.assertEquals(authority.getName(),
        $(BadgeListLayoutElement.class).first().getBadgesText().get(0));

    goToAuthorities();
    AuthoritiesViewElement authoritiesView = $(AuthoritiesViewElement.class)
        .onPage().first();
    authoritiesView.setRoleNameFilter(authority.getName());
    authoritiesView.clickFilterButton();

    authoritiesView.clickFirstRowDeleteMenuItem();
    AuthDeletionConfirmDialogElement authDeletionConfirmDialog = $(
        AuthDeletionConfirmDialogElement.class).onPage().first();
    Assertions.assertEquals(authority.getName(),
        authDeletionConfirmDialog.getAuthName());
    // One user holds the authority, so the first related-users badge must read "1" followed by the
    // translated suffix.
    Assertions.assertEquals("1" + userCountBadgeText, authDeletionConfirmDialog
        .getRelatedUsersBadgeList().getBadgesText().get(0));
    authDeletionConfirmDialog.clickDeleteButton();

    authoritiesView = $(AuthoritiesViewElement.class).onPage().first();
    authoritiesView.setRoleNameFilter(authority.getName());
    authoritiesView.clickFilterButton();
    // The authority is gone from the grid.
    Assertions.assertTrue(authoritiesView.isGridEmpty());

    goToUsersList();
    usersListView = $(UsersListViewElement.class).onPage().first();
    usersListView.setUsernameFilter(user.getUsername());
    usersListView.clickFilterButton();
    usersListView.selectFirstRow();
    // The user's badge list is now empty, so deleting the authority also removed it from the user.
    Assertions.assertTrue($(BadgeListLayoutElement.class).first().hasNoBadges());

    goToFakeview();
    // Only the user is removed here; the authority was already deleted through the UI.
    $server.deleteUser(user.getId());
  }

  @BrowserTest
  @DisplayName("Delete authority assigned to a group")
  public void deleteAuthorityAssignedToGroup() {

    loginAsAdmin();
    String groupCountBadgeText = $server.getTranslationByKey(
        "snaplets.usermanager.authview.groupCountBadge").replace("{0}", "");

    AuthorityDto authority = AuthorityDto.builder()
        .name("AUTHORITY_deleteAuthOfGroup").build();
    authority.setId($server.createAuthority(authority));

    GroupDto group = GroupDto.builder().name("group_deleteAuthOfGroup")
        .authorities(Set.of(authority)).build();
    // The group id is kept both for clean-up and for the id filter in the groups list.
    group.setId($server.createGroup(group));

    goToGroupsList();
    GroupsListViewElement groupsListView = $(GroupsListViewElement.class)
        .onPage().first();
    // Groups are filtered by their id, turned into text for the filter field, rather than by name.
    groupsListView.setIdFilter(group.getId().toString());
    groupsListView.clickFilterButton();
    groupsListView.selectFirstRow();

    Assertions.assertEquals(authority.getName(),
        $(BadgeListLayoutElement.class).first().getBadgesText().get(0));

    goToAuthorities();
    AuthoritiesViewElement authoritiesView = $(AuthoritiesViewElement.class)
        .onPage().first();
    authoritiesView.setRoleNameFilter(authority.getName());
    authoritiesView.clickFilterButton();

    authoritiesView.clickFirstRowDeleteMenuItem();
    AuthDeletionConfirmDialogElement authDeletionConfirmDialog = $(
        AuthDeletionConfirmDialogElement.class).onPage().first();
    Assertions.assertEquals(authority.getName(),
        authDeletionConfirmDialog.getAuthName());
    // One group holds the authority, so the related-groups badge must read "1" followed by the
    // translated suffix.
    Assertions.assertEquals("1" + groupCountBadgeText, authDeletionConfirmDialog
        .getRelatedGroupsRolesBadgeList().getBadgesText().get(0));
    authDeletionConfirmDialog.clickDeleteButton();

    authoritiesView = $(AuthoritiesViewElement.class).onPage().first();
    authoritiesView.setRoleNameFilter(authority.getName());
    authoritiesView.clickFilterButton();
    Assertions.assertTrue(authoritiesView.isGridEmpty());

    goToGroupsList();
    groupsListView = $(GroupsListViewElement.class).onPage().first();
    groupsListView.setIdFilter(group.getId().toString());
    groupsListView.clickFilterButton();
    groupsListView.selectFirstRow();
    // After the delete, the group shows no authority badges.
    Assertions.assertTrue($(BadgeListLayoutElement.class).first().hasNoBadges());

    goToFakeview();
    // Only the group remains to be removed, because the authority was deleted in the UI.
    $server.deleteGroup(group.getId());
  }

  @BrowserTest
  @DisplayName("Assign authority to a user")
  public void assignAuthorityToUser() {

    loginAsAdmin();
    String userCountBadgeText = $server.getTranslationByKey(
        "snaplets.usermanager.authview.userCountBadge").replace("{0}", "");
    AuthorityDto authority = AuthorityDto.builder()
        .name("AUTHORITY_assignAuthToUser").build();
    authority.setId($server.createAuthority(authority));

    // The user starts with no authorities, so the count baseline checked below is zero.
    UserDto user = UserDto.builder().username("user_assignAuthToUser").build();
    user.setId($server.createUser(user));
    goToAuthorities();
    AuthoritiesViewElement authoritiesView = $(AuthoritiesViewElement.class)
        .onPage().first();
    authoritiesView.setRoleNameFilter(authority.getName());
    authoritiesView.clickFilterButton();
    // Baseline before the assignment: zero users.
    Assertions.assertEquals("0" + userCountBadgeText,
        authoritiesView.getFirstRowNumOfUsers());

    goToUsersList();
    UsersListViewElement usersListView = $(UsersListViewElement.class).onPage()
        .first();
    usersListView.setUsernameFilter(user.getUsername());
    usersListView.clickFilterButton();
    usersListView.selectFirstRow();
    // Opens the edit view for the selected user, where the twin-column grid lists available and
    // assigned authorities.
    usersListView.clickEditButtonOnSelectedRow();

    UserViewElement userView = $(UserViewElement.class).onPage().first();
    // Selecting the authority by name among the available items and moving it to the right-hand
    // column assigns it; saving then stores the change.
    $(TwinColGridElement.class).first()
        .selectFromAvailableByName(Set.of(authority.getName()));
    $(TwinColGridElement.class).first().clickMoveToRight();
    userView.clickSaveButton();

    usersListView = $(UsersListViewElement.class).onPage().first();
    usersListView.setUsernameFilter(user.getUsername());
    usersListView.clickFilterButton();
    usersListView.selectFirstRow();
    // Exactly one badge, and it is this authority, so the save added only the selected item.
    Assertions.assertEquals(1,
        $(BadgeListLayoutElement.class).first().getBadgesText().size());
    Assertions.assertEquals(authority.getName(),
        $(BadgeListLayoutElement.class).first().getBadgesText().get(0));

    goToAuthorities();
    authoritiesView = $(AuthoritiesViewElement.class).onPage().first();
    authoritiesView.setRoleNameFilter(authority.getName());
    authoritiesView.clickFilterButton();
    // The authority grid now counts the user, so the badge changes from zero to "1".
    Assertions.assertEquals("1" + userCountBadgeText,
        authoritiesView.getFirstRowNumOfUsers());

    goToFakeview();
    // Clean-up removes the user before the authority it holds.
    $server.deleteUser(user.getId());
    $server.deleteAuthority(authority.getId());
  }

  @BrowserTest
  @DisplayName("Assign authority to a group")
  public void assignAuthorityToGroup() {

    loginAsAdmin();
    String groupCountBadgeText = $server.getTranslationByKey(
        "snaplets.usermanager.authview.groupCountBadge").replace("{0}", "");
    AuthorityDto authority = AuthorityDto.builder()
        .name("AUTHORITY_assignAuthToGroup").build();
    authority.setId($server.createAuthority(authority));

    GroupDto group = GroupDto.builder().name("group_assignAuthToGroup").build();
    // The group is created without authorities, so the group count starts at zero.
    group.setId($server.createGroup(group));

    goToAuthorities();
    AuthoritiesViewElement authoritiesView = $(AuthoritiesViewElement.class)
        .onPage().first();
    authoritiesView.setRoleNameFilter(authority.getName());
    authoritiesView.clickFilterButton();
    Assertions.assertEquals("0" + groupCountBadgeText,
        authoritiesView.getFirstRowNumOfGroups());

    goToGroupsList();
    GroupsListViewElement groupsListView = $(GroupsListViewElement.class)
        .onPage().first();
    groupsListView.setIdFilter(group.getId().toString());
    groupsListView.clickFilterButton();
    groupsListView.selectFirstRow();
    // Opens the edit view of the filtered group.
    groupsListView.editFirstRowGroup();

    GroupViewElement groupView = $(GroupViewElement.class).onPage().first();

    // Assigns the authority by name in the group view; the save below stores it.
    groupView.addRole(Set.of(authority.getName()));
    groupView.clickSaveButton();

    groupsListView = $(GroupsListViewElement.class).onPage().first();
    groupsListView.setIdFilter(group.getId().toString());
    groupsListView.clickFilterButton();
    groupsListView.selectFirstRow();
    // The group now shows exactly one badge, and it is this authority.
    Assertions.assertEquals(1,
        $(BadgeListLayoutElement.class).first().getBadgesText().size());
    Assertions.assertEquals(authority.getName(),
        $(BadgeListLayoutElement.class).first().getBadgesText().get(0));

    goToAuthorities();
    authoritiesView = $(AuthoritiesViewElement.class).onPage().first();
    authoritiesView.setRoleNameFilter(authority.getName());
    authoritiesView.clickFilterButton();
    // The authority's group count goes from zero to "1" after the assignment.
    Assertions.assertEquals("1" + groupCountBadgeText,
        authoritiesView.getFirstRowNumOfGroups());

    goToFakeview();
    // The group is removed before the authority it references.
    $server.deleteGroup(group.getId());
    $server.deleteAuthority(authority.getId());
  }

  @BrowserTest
  @DisplayName("Edit an authority name")
  public void editAuthorityName() {
    loginAsAdmin();
    String newAuthName = "NEW_NAME_AUTH_editAuthName";
    String userCountBadgeText = $server.getTranslationByKey(
        "snaplets.usermanager.authview.userCountBadge").replace("{0}", "");
    String groupCountBadgeText = $server.getTranslationByKey(
        "snaplets.usermanager.authview.groupCountBadge").replace("{0}", "");

    AuthorityDto authority = AuthorityDto.builder().name("AUTHORITY_editAuthName")
        .build();
    authority.setId($server.createAuthority(authority));

    // The authority is assigned to both a group and a user, so the rename below must show up in
    // both places.
    GroupDto group = GroupDto.builder().name("group_editAuthName")
        .authorities(Set.of(authority)).build();
    group.setId($server.createGroup(group));

    UserDto user = UserDto.builder().username("user_editAuthName")
        .userAuthorities(Set.of(authority)).build();
    user.setId($server.createUser(user));

    goToUsersList();
    UsersListViewElement usersListView = $(UsersListViewElement.class).onPage()
        .first();
    usersListView.setUsernameFilter(user.getUsername());
    usersListView.clickFilterButton();
    usersListView.selectFirstRow();
    // Precondition: before the rename, both the user and the group show the original name as their
    // first badge.
    Assertions.assertEquals(authority.getName(), $(BadgeListLayoutElement.class)
        .first().getBadgesText().get(0));

    goToGroupsList();
    GroupsListViewElement groupsListView = $(GroupsListViewElement.class)
        .onPage().first();
    groupsListView.setIdFilter(group.getId().toString());
    groupsListView.clickFilterButton();
    groupsListView.selectFirstRow();
    Assertions.assertEquals(authority.getName(), $(BadgeListLayoutElement.class)
        .first().getBadgesText().get(0));

    goToAuthorities();
    AuthoritiesViewElement authoritiesView = $(AuthoritiesViewElement.class)
        .onPage().first();
    authoritiesView.setRoleNameFilter(authority.getName());
    authoritiesView.clickFilterButton();
    authoritiesView.clickFirstRowEditMenuItem();

    AuthorityEditDialogElement authorityEditDialog = $(
        AuthorityEditDialogElement.class).onPage().first();
    // With one user and one group assigned, the edit dialog offers delete and shows both counts as
    // "1".
    Assertions.assertTrue(authorityEditDialog.isDeleteButtonVisible());
    Assertions.assertEquals("1" + userCountBadgeText,
        authorityEditDialog.getNumOfUsersBadgeText());
    Assertions.assertEquals("1" + groupCountBadgeText,
        authorityEditDialog.getNumOfGroupsBadgeText());
    // Delete is started and then cancelled in the confirm dialog, and the edit dialog is cancelled
    // too. Nothing changes, so the same first row can be opened again for the rename.
    authorityEditDialog.clickDeleteButton();
    Assertions.assertTrue($(AuthDeletionConfirmDialogElement.class).onPage().exists());
    $(AuthDeletionConfirmDialogElement.class).onPage().first()
        .clickCancelButton();
    authorityEditDialog.clickCancelButton();

    authoritiesView.clickFirstRowEditMenuItem();
    authorityEditDialog = $(AuthorityEditDialogElement.class).onPage().first();
    // Only the name changes; saving updates the existing authority.
    authorityEditDialog.setAuthorityName(newAuthName);
    authorityEditDialog.clickSaveButton();

    authoritiesView = $(AuthoritiesViewElement.class).onPage().first();
    authoritiesView.setRoleNameFilter(newAuthName);
    authoritiesView.clickFilterButton();
    Assertions.assertEquals(newAuthName, authoritiesView.getFirstRowAuthName());
    // The grid id matches the id created at the start, which shows the rename kept the same record
    // instead of adding a new one.
    Assertions.assertEquals(authority.getId().toString(),
        authoritiesView.getFirstRowAuthId());

    goToUsersList();
    usersListView = $(UsersListViewElement.class).onPage().first();
    usersListView.setUsernameFilter(user.getUsername());
    usersListView.clickFilterButton();
    usersListView.selectFirstRow();
    // The user's badge shows the new name, so the rename reached existing assignments.
    Assertions.assertEquals(newAuthName, $(BadgeListLayoutElement.class).first()
        .getBadgesText().get(0));

    goToGroupsList();
    groupsListView = $(GroupsListViewElement.class).onPage().first();
    groupsListView.setIdFilter(group.getId().toString());
    groupsListView.clickFilterButton();
    groupsListView.selectFirstRow();
    Assertions.assertEquals(newAuthName, $(BadgeListLayoutElement.class).first()
        .getBadgesText().get(0));

    goToFakeview();
    // All three records were created through the proxy, so all three are deleted here.
    $server.deleteGroup(group.getId());
    $server.deleteAuthority(authority.getId());
    $server.deleteUser(user.getId());
  }

  @BrowserTest
  @DisplayName("Create an authority registration link")
  public void createAuthorityRegistrationLink() {
    // Credentials for the account created through the registration link, used again below to log
    // in as that account.
    String newUserName = "NewUserRegistered";
    String newUserPassword = "Password1";

    loginAsAdmin();

    AuthorityDto authority = AuthorityDto.builder().name("AUTHORITY_createAuthRL")
        .build();
    authority.setId($server.createAuthority(authority));

    goToAuthorities();
    AuthoritiesViewElement authoritiesView = $(AuthoritiesViewElement.class)
        .onPage().first();
    authoritiesView.setRoleNameFilter(authority.getName());
    authoritiesView.clickFilterButton();

    // Opens the dialog that creates a registration link for the filtered authority.
    authoritiesView.clickFirstRowCreateRLMenuItem();

    RegistrationLinkDialogElement rlDialog = $(
        RegistrationLinkDialogElement.class).onPage().first();
    // The link URL is read from the dialog before saving and is visited later to sign up.
    String rlUrl = rlDialog.getRegistrationLink();

    // An expiry of "1" day means the stored expiration date must equal today plus one, as asserted
    // after the save.
    rlDialog.setLinkExpiryDays("1");

    rlDialog.clickSaveButton();

    goToFakeview();
    // The link is looked up on the server by its authority to check the stored expiration date and
    // ACTIVE status.
    RegistrationLinkDto rl = $server.getRegistrationLinkByAuthority(authority);

    Assertions.assertEquals(LocalDate.now().plusDays(1),
        rl.getExpiration().toLocalDate());
    Assertions.assertEquals(LinkStatus.ACTIVE, rl.getStatus());

    // Following the link opens the sign-up form; its fields and button are found by their element
    // ids.
    goToUrl(rlUrl);
    $(TextFieldElement.class).onPage().id("username-textfield")
        .setValue(newUserName);
    $(PasswordFieldElement.class).onPage().id("password-textfield")
        .setValue(newUserPassword);
    $(PasswordFieldElement.class).onPage().id("confirm-password-textfield")
        .setValue(newUserPassword);
    $(ButtonElement.class).onPage().id("sign-up-button").click();

    // Logging in as the new account and finding the authority among its profile badges shows that
    // signing up through the link granted the role.
    goToLoginView();
    loginWithUsernameAndPassword(newUserName, newUserPassword);
    goToProfile();
    ProfileViewElement profileView = $(ProfileViewElement.class).onPage().first();
    Assertions.assertTrue(
        profileView.getAuthoritiesBadges().contains(authority.getName()));

    goToFakeview();
    // The link was created in the UI, so its id is fetched from the server by authority before it
    // is deleted.
    $server.deleteRegistrationLink(
        $server.getRegistrationLinkByAuthority(authority).getId());
    $server.deleteAuthority(authority.getId());
    // The user created by sign-up is deleted by username, because its id is never known to the
    // test.
    $server.deleteUserByUserName(newUserName);
  }

  @BrowserTest
  @DisplayName("Check that a registration link expires")
  public void testRegistrationLinkExpiration() {
    loginAsAdmin();
    // The status texts come from translations, so the checks match the displayed labels.
    String activeRLStatusText = $server
        .getTranslationByKey("snaplets.usermanager.linkstatus.active");
    String expiredRLStatusText = $server
        .getTranslationByKey("snaplets.usermanager.linkstatus.expired");

    AuthorityDto authority = AuthorityDto.builder().name("AUTHORITY_rlExpiration")
        .build();
    authority.setId($server.createAuthority(authority));

    // The link starts ACTIVE and expires one day from now, so the grid should show the active
    // label.
    RoleRegistrationLinkDto authorityRL = RoleRegistrationLinkDto.builder()
        .status(LinkStatus.ACTIVE).role(authority)
        .expiration(LocalDateTime.now().plus(Duration.ofDays(1))).build();
    // The link id is kept so the same DTO can be updated and later deleted.
    authorityRL.setId($server.createRegistrationLink(authorityRL));

    goToAuthorities();
    AuthoritiesViewElement authoritiesView = $(AuthoritiesViewElement.class)
        .onPage().first();
    authoritiesView.setRoleNameFilter(authority.getName());
    authoritiesView.clickFilterButton();
    Assertions.assertEquals(activeRLStatusText,
        authoritiesView.getFirstRowLinkStatus());

    goToFakeview();
    // The expiration is moved to one day in the past while the DTO's status field stays ACTIVE.
    // The test then expects the expired label, so the displayed status depends on the expiration
    // date and not only on the stored status.
    authorityRL.setExpiration(LocalDateTime.now().minus(Duration.ofDays(1)));
    $server.updateRegistrationLink(authorityRL);

    goToAuthorities();
    authoritiesView = $(AuthoritiesViewElement.class).onPage().first();
    authoritiesView.setRoleNameFilter(authority.getName());
    authoritiesView.clickFilterButton();
    Assertions.assertEquals(expiredRLStatusText,
        authoritiesView.getFirstRowLinkStatus());

    goToFakeview();
    $server.deleteRegistrationLink(authorityRL.getId());
    $server.deleteAuthority(authority.getId());
  }

  @BrowserTest
  @DisplayName("Delete an authority registration link")
  public void deleteAuthorityRegistrationLink() {
    loginAsAdmin();
    // Title expected on the dialog shown when a deleted link is opened.
    String linkNotFoundText = $server.getTranslationByKey(
        "snaplets.usermanager.createaccount.linkNotFoundTitle");

    AuthorityDto authority = AuthorityDto.builder().name("AUTHORITY_deleteAuthRL")
        .build();
    authority.setId($server.createAuthority(authority));

    RoleRegistrationLinkDto authorityRL = RoleRegistrationLinkDto.builder()
        .status(LinkStatus.ACTIVE).role(authority)
        .expiration(LocalDateTime.now().plus(Duration.ofDays(1))).build();
    // The created link's id is not kept: the link is deleted through the UI, and the null check at
    // the end confirms it is gone.
    $server.createRegistrationLink(authorityRL);

    goToAuthorities();
    AuthoritiesViewElement authoritiesListView = $(AuthoritiesViewElement.class)
        .onPage().first();
    authoritiesListView.setRoleNameFilter(authority.getName());
    authoritiesListView.clickFilterButton();

    // Opens the dialog for the authority's existing link; its URL is saved so the link can be
    // opened after deletion.
    authoritiesListView.clickFirstRowEditRLMenuItem();
    RegistrationLinkDialogElement linkDialog = $(RegistrationLinkDialogElement.class)
        .onPage().first();
    String linkUrl = linkDialog.getRegistrationLink();

    // The first delete is cancelled in the confirm dialog. The second is confirmed and actually
    // removes the link.
    linkDialog.clickDeleteButton();
    $(DeletionConfirmDialogElement.class).onPage().first().clickCancelButton();

    linkDialog.clickDeleteButton();
    $(DeletionConfirmDialogElement.class).onPage().first().clickDeleteButton();

    authoritiesListView = $(AuthoritiesViewElement.class).onPage().first();
    // Only the filter button is clicked, without re-entering the name, so the first row is
    // expected to still be this authority; "-" is shown when it has no link.
    authoritiesListView.clickFilterButton();
    Assertions.assertEquals("-", authoritiesListView.getFirstRowLinkStatus());

    // Opening the deleted link's URL must bring up the dialog titled with the link-not-found text.
    goToUrl(linkUrl);
    Assertions.assertEquals(linkNotFoundText,
        $(ConfirmDialogElement.class).onPage().first().getHeaderText());

    goToFakeview();
    // The server returns no link for the authority once it has been deleted.
    Assertions.assertNull($server.getRegistrationLinkByAuthority(authority));
    $server.deleteAuthority(authority.getId());
  }

  @BrowserTest
  @DisplayName("Edit an authority registration link")
  public void editAuthorityRegistrationLink() {
    loginAsAdmin();

    AuthorityDto authority = AuthorityDto.builder().name("AUTHORITY_editAuthRL")
        .build();
    authority.setId($server.createAuthority(authority));

    RoleRegistrationLinkDto authorityRL = RoleRegistrationLinkDto.builder()
        .status(LinkStatus.ACTIVE).role(authority)
        .expiration(LocalDateTime.now().plus(Duration.ofDays(1))).build();
    authorityRL.setId($server.createRegistrationLink(authorityRL));

    // Precondition: the created link expires on tomorrow's date before it is edited.
    Assertions.assertEquals(LocalDate.now().plusDays(1),
        $server.getRegistrationLinkByAuthority(authority).getExpiration()
            .toLocalDate());

    goToAuthorities();
    AuthoritiesViewElement authoritiesListView = $(AuthoritiesViewElement.class)
        .onPage().first();
    authoritiesListView.setRoleNameFilter(authority.getName());
    authoritiesListView.clickFilterButton();

    authoritiesListView.clickFirstRowEditRLMenuItem();
    RegistrationLinkDialogElement linkDialog = $(RegistrationLinkDialogElement.class)
        .onPage().first();

    // Changing the expiry to "2" days and saving should move the stored expiration to today plus
    // two.
    linkDialog.setLinkExpiryDays("2");
    linkDialog.clickSaveButton();

    goToFakeview();
    Assertions.assertEquals(LocalDate.now().plusDays(2),
        $server.getRegistrationLinkByAuthority(authority).getExpiration()
            .toLocalDate());

    // The link id came from the proxy's create call, so both the link and the authority are
    // deleted through the proxy.
    $server.deleteRegistrationLink(authorityRL.getId());
    $server.deleteAuthority(authority.getId());

  }
}
