/*
 * Browser tests that drive the user-management screens as an administrator through TestBench
 * page-object elements, while users, authorities, groups and registration links are created and
 * removed directly on the server through an RPC proxy. Most tests follow the same path: log in,
 * seed data through $server and keep the returned ids, open the users list, and narrow the grid
 * with a username filter so the fixture is the first row. They then act on rows, dialogs or the
 * user view and assert on grid text, badges or which buttons are present. Most status and
 * availability labels are read from the server's translations, so those assertions follow the
 * active locale. Most tests end by moving to the fake view and deleting what they created through
 * $server.
 */
package com.vaadin.snaplets.usermanager.it;

import com.flowingcode.vaadin.testbench.rpc.HasRpcSupport;
import com.vaadin.flow.component.button.testbench.ButtonElement;
import com.vaadin.flow.component.html.testbench.H3Element;
import com.vaadin.flow.component.notification.testbench.NotificationElement;
import com.vaadin.flow.component.textfield.testbench.PasswordFieldElement;
import com.vaadin.snaplets.usermanager.demo.util.RpcCallables;
import com.vaadin.snaplets.usermanager.element.component.BadgeListLayoutElement;
import com.vaadin.snaplets.usermanager.element.component.TwinColGridElement;
import com.vaadin.snaplets.usermanager.element.component.dialog.DeletionConfirmDialogElement;
import com.vaadin.snaplets.usermanager.element.component.dialog.RegistrationLinkDialogElement;
import com.vaadin.snaplets.usermanager.element.component.dialog.UserDeletionConfirmDialogElement;
import com.vaadin.snaplets.usermanager.element.view.ChangePasswordViewElement;
import com.vaadin.snaplets.usermanager.element.view.UserViewElement;
import com.vaadin.snaplets.usermanager.element.view.UsersListViewElement;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;
import com.vaadin.snaplets.usermanager.model.GroupDto;
import com.vaadin.snaplets.usermanager.model.LinkStatus;
import com.vaadin.snaplets.usermanager.model.UserDto;
import com.vaadin.snaplets.usermanager.model.UserRegistrationLinkDto;
import com.vaadin.testbench.BrowserTest;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;

/**
 * Combines BaseTest, which the constructor hands a route, with HasRpcSupport, whose
 * createCallableProxy builds the $server proxy; the class holds no other state, so each test
 * creates and removes its own fixtures under names that no other test in the class uses.
 */
public class UsersIT extends BaseTest implements HasRpcSupport {

    /**
     * Proxy through which calls on RpcCallables run on the server side; the create methods return
     * the new id, which the tests write back into the DTO with setId so the later delete calls and
     * id assertions can use it.
     */
    RpcCallables $server = createCallableProxy(RpcCallables.class);

    /**
     * Passes the "um/fakeview" route to BaseTest; the tests call goToFakeview before their
     * teardown calls on $server.
     */
    protected UsersIT() {
        super("um/fakeview");
    }

    @BrowserTest
    @DisplayName("Create a new user without roles or groups")
    public void testCreateUserWithoutRolesOrGroups() {
        loginAsAdmin();
        goToUsersList();
        // The username appears in no other test, so the username filter below isolates the one row
        // this test creates.
        String username = "UserWithoutRolesOrGroups";

        // starts creating user
        $(UsersListViewElement.class).first().clickNewUserButton();

        // creates the user
        $(UserViewElement.class).first().createUser(username);

        // checks the user properties
        UsersListViewElement userListView = $(UsersListViewElement.class)
                .first();
        // The user was created through the UI, so its id is not known yet; filtering by the unique
        // name makes the first grid row this user, and the id is read from that row further down.
        userListView.setUsernameFilter(username);
        userListView.clickFilterButton();
        Assertions.assertEquals(username, userListView.getFirstRowUsername());
        // Selecting the row shows the user's authorities as badges; with no role and no group
        // moved to the right, the badge list must be empty.
        userListView.selectFirstRow();
        List<String> authoritiesList = $(BadgeListLayoutElement.class).first()
                .getBadgesText();
        Assertions.assertTrue(authoritiesList.isEmpty());
        // Only source of the id for this UI-created user; teardown deletes by it.
        Integer userId = userListView.getFirstRowId();

        // tear down
        goToFakeview();
        $server.deleteUser(userId);
    }

    @BrowserTest
    @DisplayName("Create a new user with admin role")
    public void testCreateUserWithAdminRole() {
        loginAsAdmin();
        goToUsersList();
        String username = "UserWithAdminRole";

        // define role
        Set<String> authoritiesSet = Set.of("ADMIN");

        // starts creating user and selects role
        $(UsersListViewElement.class).first().clickNewUserButton();
        // ADMIN is not created by this test, so it has to be offered already in the available
        // column; the first TwinColGrid holds roles and the last holds groups (the group tests use
        // last()), and moving the selection right assigns the role before the user is saved.
        $(TwinColGridElement.class).first()
                .selectFromAvailableByName(authoritiesSet);
        $(TwinColGridElement.class).first().clickMoveToRight();

        // creates the user
        $(UserViewElement.class).first().createUser(username);

        // checks the user properties
        UsersListViewElement userListView = $(UsersListViewElement.class)
                .first();
        userListView.setUsernameFilter(username);
        userListView.clickFilterButton();
        Assertions.assertEquals(username, userListView.getFirstRowUsername());
        userListView.selectFirstRow();
        List<String> authoritiesList = $(BadgeListLayoutElement.class).first()
                .getBadgesText();
        // Exactly one badge is expected and it must be ADMIN, so any extra authority on the new
        // user fails the test.
        Assertions.assertEquals(1, authoritiesList.size());
        Assertions.assertTrue(authoritiesSet.contains(authoritiesList.get(0)));
        Integer userId = userListView.getFirstRowId();

        // tear down
        goToFakeview();
        $server.deleteUser(userId);
    }

    @BrowserTest
    @DisplayName("Create a new user with group")
    public void testCreateUserWithGroup() {
        loginAsAdmin();
        // The authority is created first because the group built below refers to it; the id
        // returned by createAuthority is written back so the group points at a stored authority
        // and teardown can delete it.
        AuthorityDto authority = AuthorityDto.builder().name("AuthorityForGroup-TestCreateUser_withGroup")
                .build();
        authority.setId($server.createAuthority(authority));
        GroupDto group = GroupDto.builder().name("Group-TestCreateUser_withGroup").authorities(Set.of(authority))
                .build();
        group.setId($server.createGroup(group));
        goToUsersList();
        String username = "UserWithGroup";

        // define group and role
        Set<String> groupsNamesSet = Set.of(group.getName());
        Set<String> authoritiesNamesSet = Set.of(authority.getName());

        // starts creating user and selects group
        $(UsersListViewElement.class).first().clickNewUserButton();
        // last() picks the groups grid; moving the group right assigns it, so the user gets the
        // group's authority only indirectly.
        $(TwinColGridElement.class).last().selectFromAvailableByName(groupsNamesSet);
        $(TwinColGridElement.class).last().clickMoveToRight();

        // creates the user
        $(UserViewElement.class).first().createUser(username);

        // checks the user properties
        UsersListViewElement userListView = $(UsersListViewElement.class)
                .first();
        userListView.setUsernameFilter(username);
        userListView.clickFilterButton();
        Assertions.assertEquals(username, userListView.getFirstRowUsername());
        userListView.selectFirstRow();
        // Badges list authorities, not groups: the single badge must be the authority attached to
        // the group, so the check covers authorities inherited through group membership.
        List<String> authoritiesList = $(BadgeListLayoutElement.class).first()
                .getBadgesText();
        Assertions.assertEquals(1, authoritiesList.size());
        Assertions.assertTrue(authoritiesNamesSet.contains(authoritiesList.get(0)));
        Integer userId = userListView.getFirstRowId();

        // tear down
        goToFakeview();
        // Deletes in reverse order of creation: the user that holds the group, then the group that
        // holds the authority, then the authority.
        $server.deleteUser(userId);
        $server.deleteGroup(group.getId());
        $server.deleteAuthority(authority.getId());
    }

    @BrowserTest
    @DisplayName("Create a new user with both a role and a group")
    public void testCreateUserWithRoleAndGroup() {
        loginAsAdmin();
        // Two separate authorities let the assertions tell the directly assigned role apart from
        // the one that comes through the group.
        AuthorityDto authorityForUser = AuthorityDto.builder().name("AuthorityUser-testCreateUser_RoleAndGroup")
                .build();
        AuthorityDto authorityForGroup = AuthorityDto.builder().name("AuthorityGroup-testCreateUser_RoleAndGroup")
                .build();
        authorityForUser.setId($server.createAuthority(authorityForUser));
        authorityForGroup.setId($server.createAuthority(authorityForGroup));
        GroupDto group = GroupDto.builder()
                .name("Group-testCreateUser_RoleAndGroup")
                .authorities(Set.of(authorityForGroup)).build();
        group.setId($server.createGroup(group));
        goToUsersList();
        String username = "UserWithRoleAndGroup";

        // define group and role
        Set<String> groupsNamesSet = Set.of(group.getName());
        Set<String> authoritiesNamesSet = Set.of(authorityForUser.getName());

        // starts creating user and selects role
        $(UsersListViewElement.class).first().clickNewUserButton();
        // The direct role goes into the first (roles) grid and the group into the last (groups)
        // grid, and both are saved together by createUser.
        $(TwinColGridElement.class).first()
                .selectFromAvailableByName(authoritiesNamesSet);
        $(TwinColGridElement.class).first().clickMoveToRight();

        // selects group
        $(TwinColGridElement.class).last().selectFromAvailableByName(groupsNamesSet);
        $(TwinColGridElement.class).last().clickMoveToRight();

        // creates the user
        $(UserViewElement.class).first().createUser(username);

        // checks the user properties
        UsersListViewElement userListView = $(UsersListViewElement.class)
                .first();
        userListView.setUsernameFilter(username);
        userListView.clickFilterButton();
        Assertions.assertEquals(username, userListView.getFirstRowUsername());
        userListView.selectFirstRow();
        // Expected badges are the union of the direct authority and the group's authority; for
        // example, badges AuthorityUser-testCreateUser_RoleAndGroup and
        // AuthorityGroup-testCreateUser_RoleAndGroup give size 2 and both are in this set, so both
        // checks pass.
        Set<String> actualUserAutorities = Set.of(authorityForUser.getName(), authorityForGroup.getName());
        List<String> authoritiesList = $(BadgeListLayoutElement.class).first()
                .getBadgesText();
        // Size 2 together with containsAll means no badge with any name outside these two may
        // appear.
        Assertions.assertEquals(2, authoritiesList.size());
        Assertions.assertTrue(actualUserAutorities.containsAll(authoritiesList));
        Integer userId = userListView.getFirstRowId();

        // tear down
        goToFakeview();
        // Reverse creation order: the user, the group, then the group's authority and finally the
        // direct one.
        $server.deleteUser(userId);
        $server.deleteGroup(group.getId());
        $server.deleteAuthority(authorityForGroup.getId());
        $server.deleteAuthority(authorityForUser.getId());
    }

    @BrowserTest
    @DisplayName("Delete user without roles")
    public void testDeleteUserWithoutRolesOrGroups() {
        loginAsAdmin();

        // creates user to be deleted
        UserDto user = UserDto.builder()
                .username("UserToBeDeleted")
                .enabled(true)
                .encodedPassword("$2a$12$2yFIgivxi9N0nhRGSX751OYUXHLfFVsRi1hPakzT0qNSni17Txle2")
                .build();
        // The user is stored with enabled(true) and without roles or groups, so the confirm dialog
        // must show an Enabled availability badge and empty role and group badge lists.
        user.setId($server.createUser(user));
        goToUsersList();

        // checks the deletion properties
        UsersListViewElement userListView = $(UsersListViewElement.class)
                .first();
        userListView.setUsernameFilter(user.getUsername());
        userListView.clickFilterButton();
        // The delete button acts on the selected row, so the row is selected first.
        userListView.selectFirstRow();
        userListView.clickDeleteButtonInSelectedRow();
        UserDeletionConfirmDialogElement deletionConfirmDialog = $(UserDeletionConfirmDialogElement.class).first();
        Assertions.assertEquals(user.getUsername(),
                deletionConfirmDialog.getUsername());
        // This check compares with the literal "Enabled" rather than a translated label as
        // testDisableUser does.
        Assertions.assertTrue(deletionConfirmDialog.getAvailabilityBadgeList()
                .getBadgesText().contains("Enabled"));
        Assertions.assertTrue(
                deletionConfirmDialog.getAssignedRolesBadgeList()
                        .hasNoBadges());
        Assertions.assertTrue(
                deletionConfirmDialog.getAssignedGroupsBadgeList()
                        .hasNoBadges());

        // first attempt: CANCEL the deletion
        deletionConfirmDialog.clickCancelButton();
        // After the cancel the user must still be listed first.
        Assertions.assertEquals(user.getUsername(),
                userListView.getFirstRowUsername());
        // The list element is looked up again; the row selected before the cancelled attempt is
        // used again without a new selectFirstRow.
        userListView = $(UsersListViewElement.class).first();

        // second attempt: CONFIRM deletion
        userListView.clickDeleteButtonInSelectedRow();
        $(UserDeletionConfirmDialogElement.class).first().clickDeleteButton();
        // Running the same filter after the confirmed delete must return no rows, which shows the
        // deletion happened; there is no $server teardown because the UI already removed the user.
        userListView.setUsernameFilter(user.getUsername());
        userListView.clickFilterButton();
        Assertions.assertTrue(userListView.getGridRows().isEmpty());
    }

    @BrowserTest
    @DisplayName("Disable user")
    public void testDisableUser() {
        loginAsAdmin();

        // gets translations
        String disableText = $server.getTranslationByKey(
                "snaplets.usermanager.usersview.disabled");
        // Both availability labels come from translation keys so the comparisons match the text
        // the grid renders in the active locale.
        String enableText = $server.getTranslationByKey(
                "snaplets.usermanager.usersview.enabled");

        // creates user to be disabled
        UserDto user = UserDto.builder().username("UserToBeDisabled").build();
        // No enabled flag is set on the builder; the first toggle below is expected to show the
        // disabled label, so the test expects the user to start enabled.
        user.setId($server.createUser(user));
        goToUsersList();
        UsersListViewElement userListView = $(UsersListViewElement.class)
                .first();

        // opens the options menu and disable the user
        userListView.setUsernameFilter(user.getUsername());
        userListView.clickFilterButton();
        userListView.selectFirstRow();
        // The availability switch on the selected row toggles the state, so the same call disables
        // here and re-enables further down.
        userListView.switchUserAvailabilityInSelectedRow();

        // checks user availability
        userListView.clickFilterButton();
        // The filter click just before this reloads the grid so the first row shows the new
        // availability.
        Assertions.assertEquals(disableText,
                userListView.getFirstRowAvailability());

        // enables the user again
        userListView.selectFirstRow();
        // The row is selected again before the second toggle on the selected row.
        userListView.switchUserAvailabilityInSelectedRow();

        // checks user availability
        userListView.clickFilterButton();
        Assertions.assertEquals(enableText,
                userListView.getFirstRowAvailability());

        // disables the user using menu item
        userListView.clickDisableMenuItemOnFirstRow();

        // checks user availability
        userListView.clickFilterButton();
        // The first-row menu item also toggles: called on an enabled user it disables it, and the
        // next call enables it again.
        Assertions.assertEquals(disableText,
                userListView.getFirstRowAvailability());

        // enables the user again using menu item
        userListView.clickDisableMenuItemOnFirstRow();

        // checks user availability
        userListView.clickFilterButton();
        Assertions.assertEquals(enableText,
                userListView.getFirstRowAvailability());

        // tear down
        goToFakeview();
        $server.deleteUser(user.getId());
    }

    @BrowserTest
    @DisplayName("Filter users by username")
    public void testFilterUsersByUsername() {
        loginAsAdmin();

        // define usernames
        String usernameRoot = "TestFilterByName-";
        // Both stored usernames are usernameRoot followed by one of these, so filtering by the
        // prefix targets the pair and filtering by one suffix targets a single user.
        String username1 = "UserFilterName1";
        String username2 = "UserFilterName2";

        // creates user 1 to be filtered
        UserDto user1 = UserDto.builder()
                .username(usernameRoot + username1)
                .encodedPassword("$2a$12$YDToGG7LTRqJqYmax/73fepLXpNPHvLGq57TWrSvN1PlsUbjwKVTO")
                .build();

        // creates user 2 to be filtered
        UserDto user2 = UserDto.builder()
                .username(usernameRoot + username2)
                .encodedPassword("$2a$12$YDToGG7LTRqJqYmax/73fepLXpNPHvLGq57TWrSvN1PlsUbjwKVTO")
                .build();
        // Both users are stored before the list opens so the grid query sees them; the ids are
        // kept for the id check and teardown.
        user1.setId($server.createUser(user1));
        user2.setId($server.createUser(user2));
        goToUsersList();

        // filters users with usernameRoot
        UsersListViewElement usersListView = $(UsersListViewElement.class)
                .first();
        // The prefix filter must return exactly two rows, so no other user's name may contain this
        // prefix.
        usersListView.setUsernameFilter(usernameRoot);
        usersListView.clickFilterButton();

        // checks user number and usernames
        Assertions.assertEquals(2, usersListView.getGridRows().size());
        Assertions.assertTrue(
                usersListView.getUsernames().containsAll(List.of(user1.getUsername(),user2.getUsername())));

        // filters user 2
        usersListView.setUsernameFilter(username2);
        // username2 is only the tail of the stored name (prefix plus "UserFilterName2"), so
        // getting one row back shows the filter matches text inside a name and not only at its
        // start.
        usersListView.clickFilterButton();

        // checks user number, username and id
        Assertions.assertEquals(1, usersListView.getGridRows().size());
        Assertions.assertEquals(user2.getUsername(),
                usersListView.getFirstRowUsername());
        // The id shown in the grid must equal the id createUser returned.
        Assertions
                .assertEquals(user2.getId(), usersListView.getFirstRowId());

        // tear down
        goToFakeview();
        $server.deleteUser(user1.getId());
        $server.deleteUser(user2.getId());
    }

    @BrowserTest
    @DisplayName("Filter users by availability")
    public void testFilterUsersByAvailability() {
        loginAsAdmin();

        // define usernames
        String usernameRoot = "TestFilterByAvailability-";
        String username1 = "UserFilterAvailability1";
        String username2 = "UserFilterAvailability2";

        // creates disabled user 1 to be filtered
        UserDto user1 = UserDto.builder()
                .username(usernameRoot + username1)
                .encodedPassword("$2a$12$YDToGG7LTRqJqYmax/73fepLXpNPHvLGq57TWrSvN1PlsUbjwKVTO")
                .enabled(false).build();

        // creates disabled user 2 to be filtered
        UserDto user2 = UserDto.builder()
                .username(usernameRoot + username2)
                .encodedPassword("$2a$12$YDToGG7LTRqJqYmax/73fepLXpNPHvLGq57TWrSvN1PlsUbjwKVTO")
                .enabled(false).build();
        // Both users were built with enabled(false), so the first disabled-only filter should list
        // both of them.
        user1.setId($server.createUser(user1));
        user2.setId($server.createUser(user2));
        goToUsersList();

        // filters disabled users
        UsersListViewElement usersListView = $(UsersListViewElement.class)
                .first();
        // false selects disabled users; the check uses containsAll instead of a row count because
        // other disabled users may exist.
        usersListView.setAvailabilityFilter(false);
        usersListView.clickFilterButton();

        // both users must match filter
        Assertions.assertTrue(
                usersListView.getUsernames().containsAll(List.of(user1.getUsername(),user2.getUsername())));

        // enables user 1
        goToFakeview();
        // The list is left before user1 is switched on the server; switchEnabledUser receives
        // user1, built with enabled false, and the assertions below treat user1 as enabled
        // afterwards.
        $server.switchEnabledUser(user1);

        // goes to users view
        goToUsersList();
        // The list is opened again and the element fetched anew so the grid reads the changed
        // availability.
        usersListView = $(UsersListViewElement.class)
                .first();

        // filters disabled users
        usersListView.setAvailabilityFilter(false);
        usersListView.clickFilterButton();

        // only user 2 must match filter
        Assertions.assertTrue(
                usersListView.getUsernames().contains(user2.getUsername()));
        // With user1 switched, the disabled filter must list user2 but not user1, and the enabled
        // filter below the reverse.
        Assertions.assertFalse(
                usersListView.getUsernames().contains(user1.getUsername()));

        // filters enabled users
        usersListView.setAvailabilityFilter(true);
        usersListView.clickFilterButton();

        // only user 1 must match filter
        Assertions.assertTrue(
                usersListView.getUsernames().contains(user1.getUsername()));
        Assertions.assertFalse(
                usersListView.getUsernames().contains(user2.getUsername()));

        // tear down: deletes both users
        goToFakeview();
        $server.deleteUser(user1.getId());
        $server.deleteUser(user2.getId());
    }

    @BrowserTest
    @DisplayName("Filter users by registration link status")
    public void testFilterUsersByRLStatus() {
        loginAsAdmin();

        // define usernames and get translations
        int defaultDaysToExpiration = $server.getDefaultDaysToExpiration();
        String usernameRoot = "TestFilterByRLStatus-";
        String username1 = "UserFilterSuccessRL";
        String username2 = "UserFilterActiveRL";
        String username3 = "UserFilterExpiredRL";
        // Status labels come from translations because both the status filter and the status
        // column show translated text.
        String activeRLStatusText = $server.getTranslationByKey(
                "snaplets.usermanager.linkstatus.active");
        String successRLStatusText = $server.getTranslationByKey(
                "snaplets.usermanager.linkstatus.success");
        String expiredRLStatusText = $server.getTranslationByKey(
                "snaplets.usermanager.linkstatus.expired");

            // creates users to be filtered
        UserDto userSucessRl = UserDto.builder()
                .username(usernameRoot + username1)
                .encodedPassword("$2a$12$YDToGG7LTRqJqYmax/73fepLXpNPHvLGq57TWrSvN1PlsUbjwKVTO").build();
        // One user per link status; only the success user is given an encoded password.
        UserDto userActiveRl = UserDto.builder()
                .username(usernameRoot + username2).build();
        UserDto userExpiredRl = UserDto.builder()
                .username(usernameRoot + username3).build();

        // save users in the db
        userSucessRl.setId($server.createUser(userSucessRl));
        userActiveRl.setId($server.createUser(userActiveRl));
        userExpiredRl.setId($server.createUser(userExpiredRl));

        // creates registration links for each user
        UserRegistrationLinkDto userRegistrationLinkDtoSucess = new UserRegistrationLinkDto(
                userSucessRl, defaultDaysToExpiration);
        // Each link's status is set explicitly before the link is stored through
        // createRegistrationLink.
        userRegistrationLinkDtoSucess.setStatus(LinkStatus.SUCCESS);
        UserRegistrationLinkDto userRegistrationLinkDtoActive = new UserRegistrationLinkDto(
                userActiveRl, defaultDaysToExpiration);
        userRegistrationLinkDtoActive.setStatus(LinkStatus.ACTIVE);
        UserRegistrationLinkDto userRegistrationLinkDtoExpired = new UserRegistrationLinkDto(
                userExpiredRl, defaultDaysToExpiration);
        userRegistrationLinkDtoExpired.setStatus(LinkStatus.EXPIRED);
        // The expired link also gets an expiration one day in the past, so both its status and its
        // date mark it as expired.
        userRegistrationLinkDtoExpired.setExpiration(LocalDateTime.now().minusDays(1));

            // save each registration link status in db
        userRegistrationLinkDtoSucess.setId($server.createRegistrationLink(userRegistrationLinkDtoSucess));
        userRegistrationLinkDtoActive.setId($server.createRegistrationLink(userRegistrationLinkDtoActive));
        userRegistrationLinkDtoExpired.setId($server.
                createRegistrationLink(userRegistrationLinkDtoExpired));
        goToUsersList();

        // set filter with the usernameRoot and SUCCESS registration link status
        UsersListViewElement usersListView = $(UsersListViewElement.class)
                .first();
        // The prefix filter is combined with the status filter; each pass below keeps the same
        // prefix and only swaps the status.
        usersListView.setUsernameFilter(usernameRoot);
        usersListView.setRegistrationLinkStatusFilter(successRLStatusText);
        usersListView.clickFilterButton();

        // userSucessRl must match filter and all rows must have the SUCCESS status
        Assertions.assertTrue(usersListView.getUsernames().contains(userSucessRl.getUsername()));
        // allMatch checks that every row shown carries the chosen status, and the contains check
        // above proves the matching fixture is among them; an empty grid would pass allMatch
        // alone, so both checks are needed.
        Assertions.assertTrue(usersListView.getRegistrationLinkStatuses()
                .stream().allMatch(regLinkStatus -> regLinkStatus.equals(successRLStatusText)));

        // filters ACTIVE registration link status
        usersListView.setRegistrationLinkStatusFilter(activeRLStatusText);
        usersListView.clickFilterButton();

        // userActiveRl must match filter and all rows must have the ACTIVE status
        Assertions.assertTrue(usersListView.getUsernames().contains(userActiveRl.getUsername()));
        Assertions.assertTrue(usersListView.getRegistrationLinkStatuses()
                .stream().allMatch(regLinkStatus -> regLinkStatus.equals(activeRLStatusText)));

        // filters EXPIRED registration link status
        usersListView.setRegistrationLinkStatusFilter(expiredRLStatusText);
        usersListView.clickFilterButton();

        // userExpiredRl must match filter and all rows must have the EXPIRED status
        Assertions.assertTrue(usersListView.getUsernames().contains(userExpiredRl.getUsername()));
        Assertions.assertTrue(usersListView.getRegistrationLinkStatuses()
                .stream().allMatch(regLinkStatus -> regLinkStatus.equals(expiredRLStatusText)));

        // tear down: deletes users and registration links
        goToFakeview();
        // Links are deleted before the users they belong to.
        $server.deleteRegistrationLink(userRegistrationLinkDtoSucess.getId());
        $server.deleteRegistrationLink(userRegistrationLinkDtoActive.getId());
        $server.deleteRegistrationLink(userRegistrationLinkDtoExpired.getId());
        $server.deleteUser(userSucessRl.getId());
        $server.deleteUser(userActiveRl.getId());
        $server.deleteUser(userExpiredRl.getId());
    }

    @BrowserTest
    @DisplayName("Create a registration link")
    public void testCreateRegistrationLink() {
        loginAsAdmin();

        // gets translations
        String activeRLStatusText = $server.getTranslationByKey(
                "snaplets.usermanager.linkstatus.active");

        // creates user to create registration link
        UserDto user = UserDto.builder().username("TestCreateRegistrationLink")
                .encodedPassword("$2a$12$axP06pgIOW9Eui5ANM1GTurh7O1nSbgKRMkODeYKvILjaSZWKsxr6")
                .build();
        // The user has no link yet, so the link dialog opened below must show neither copy nor
        // delete buttons.
        user.setId($server.createUser(user));
        goToUsersList();
        UsersListViewElement userListView = $(UsersListViewElement.class)
                .first();

        // opens the link dialog, tests its properties, then cancel
        userListView.setUsernameFilter(user.getUsername());
        userListView.clickFilterButton();
        userListView.selectFirstRow();
        userListView.clickLinkButtonOnSelectedRow();
        RegistrationLinkDialogElement registrationLinkDialog = $(
                RegistrationLinkDialogElement.class).first();
        Assertions.assertEquals(user.getUsername(),
                registrationLinkDialog.getUsername());
        // Absent copy and delete buttons are the sign that the dialog is offering to create a link
        // rather than showing an existing one.
        Assertions.assertFalse(registrationLinkDialog.isCopyButtonPresent());
        Assertions.assertFalse(registrationLinkDialog.isDeleteButtonPresent());
        registrationLinkDialog.clickCloseButton();
        // The dialog was closed without saving, and the list element is looked up again before the
        // second attempt.
        userListView = $(UsersListViewElement.class).first();

        // opens the link dialog and clicks create button
        userListView.setUsernameFilter(user.getUsername());
        userListView.clickFilterButton();
        // No selectFirstRow before this click; the row selected earlier is expected to still be
        // selected after refiltering.
        userListView.clickLinkButtonOnSelectedRow();
        registrationLinkDialog = $(
                RegistrationLinkDialogElement.class).first();
        // Saving creates the link, after which the grid should show the active status for this
        // user.
        registrationLinkDialog.clickSaveButton();

        // check the user registration link status
        userListView = $(UsersListViewElement.class).first();
        userListView.setUsernameFilter(user.getUsername());
        userListView.clickFilterButton();
        // The status shown must equal the translated active label.
        Assertions.assertEquals(activeRLStatusText,
                userListView.getFirstRowRegistrationLinkStatus());

        // tear down
        goToFakeview();
        $server.deleteUser(user.getId());
    }

    @BrowserTest
    @DisplayName("Delete a registration link")
    public void testDeleteRegistrationLink() {
        loginAsAdmin();

        // gets default days to expiration
        int defaultDaysToExpiration = $server.getDefaultDaysToExpiration();

        // creates user to create the registration link
        UserDto user = UserDto.builder()
                .username("TestDeleteRegistrationLink").build();
        user.setId($server.createUser(user));
        // The link is created on the server with the default expiry and no explicit status, so the
        // dialog finds an existing link and should offer copy and delete.
        UserRegistrationLinkDto userRegistrationLinkDto = new UserRegistrationLinkDto(
                user, defaultDaysToExpiration);
        userRegistrationLinkDto.setId($server.createRegistrationLink(userRegistrationLinkDto));
        goToUsersList();
        UsersListViewElement userListView = $(
                UsersListViewElement.class).first();

        // opens the link dialog and checks its properties
        userListView.setUsernameFilter(user.getUsername());
        userListView.clickFilterButton();
        userListView.selectFirstRow();
        userListView.clickLinkButtonOnSelectedRow();
        RegistrationLinkDialogElement registrationLinkDialog = $(
                RegistrationLinkDialogElement.class).first();
        Assertions.assertEquals(user.getUsername(),
                registrationLinkDialog.getUsername());
        Assertions.assertTrue(registrationLinkDialog.isCopyButtonPresent());
        Assertions.assertTrue(registrationLinkDialog.isDeleteButtonPresent());

        // first attempt: cancels the deletion of link
        registrationLinkDialog.clickDeleteButton();
        // Cancelling the confirm dialog leaves the link dialog usable, so the same
        // registrationLinkDialog element is clicked again.
        $(DeletionConfirmDialogElement.class).first().clickCancelButton();

        // second attempt: confirms the deletion of link
        registrationLinkDialog.clickDeleteButton();
        // Confirming removes the link.
        $(DeletionConfirmDialogElement.class).first().clickDeleteButton();

        // checks user registration link status
        userListView = $(UsersListViewElement.class).first();
        userListView.setUsernameFilter(user.getUsername());
        userListView.clickFilterButton();
        // A user without a link shows "-" in the status column; teardown only deletes the user
        // because the UI already removed the link.
        Assertions.assertEquals("-",
                userListView.getFirstRowRegistrationLinkStatus());

        // tear down
        goToFakeview();
        $server.deleteUser(user.getId());
    }

    @BrowserTest
    @DisplayName("Complete registration link without roles or groups")
    public void testCompleteRegistrationLink() {
        // define password and gets translations
        String password = "TestPassword1";
        // The admin session is used for the translations and default expiry read next, and later
        // for the users list.
        loginAsAdmin();
        String successRLStatusText = $server.getTranslationByKey(
                "snaplets.usermanager.linkstatus.success");
        // Prefix of the profile page title, which the final check joins directly to the username
        // with no separator.
        String userText = $server.getTranslationByKey(
                "snaplets.usermanager.usersview.user");
        int defaultDaysToExpiration = $server.getDefaultDaysToExpiration();

        // creates user to complete its registration
        UserDto user = UserDto.builder()
                .username("TestCompleteRegistrationLink").build();
        user.setId($server.createUser(user));
        // The code of this stored link is what goToUserRegistrationLink uses to open the
        // registration page.
        UserRegistrationLinkDto userRegistrationLinkDto = new UserRegistrationLinkDto(user, defaultDaysToExpiration);
        userRegistrationLinkDto.setId($server.createRegistrationLink(userRegistrationLinkDto));

        // opens the link page and fills the password fields
        goToUserRegistrationLink(userRegistrationLinkDto.getCode());
        // Both fields are found by id and given the same value so the confirmation matches; the
        // first button on the page then submits the password.
        $(PasswordFieldElement.class).id("password-textfield").setValue(
                password);
        $(PasswordFieldElement.class).id("confirm-password-textfield")
                .setValue(password);

        // registers the password
        $(ButtonElement.class).first().click();

        // goes to users view
        goToUsersList();
        UsersListViewElement usersListView = $(UsersListViewElement.class)
                .first();

        // checks user registration link status
        usersListView.setUsernameFilter(user.getUsername());
        usersListView.clickFilterButton();
        // Submitting through the link must turn its status into the translated success label.
        Assertions.assertEquals(successRLStatusText,
                usersListView.getFirstRowRegistrationLinkStatus());

        // goes to login view
        goToLoginView();

        // try to log in with user and password
        loginWithUsernameAndPassword(user.getUsername(), password);

        // goes to profile
        goToProfile();
        // Signing in as the new user with the chosen password and reaching a profile titled with
        // the translated user label followed by the username shows the registration stored a
        // working password.
        Assertions.assertEquals(userText + user.getUsername(),
                $(H3Element.class).id("username-title").getText());

        // tear down
        goToFakeview();
        $server.deleteUser(user.getId());
    }

    @BrowserTest
    @DisplayName("Edit a user to add a role")
    public void testEditUserAddRole() {
        loginAsAdmin();

        // creates role to be added to the users
        AuthorityDto authority = AuthorityDto.builder().name("TestEditUser-RoleToAddToUser").build();
        // The authority id is kept so teardown can delete it.
        authority.setId($server.createAuthority(authority));

        // creates users to be edited
        UserDto user = UserDto.builder().username("TestEditUser-UserToAddRole")
                .encodedPassword("$2a$12$aPuKFwgUfe3fTy2UC.ldjej/FMrEVBaBBDOpcoBYoLV7c2ZHAapDW").build();
        user.setId($server.createUser(user));
        goToUsersList();

        // filters then edit user 1
        UsersListViewElement usersListView = $(UsersListViewElement.class)
                .first();
        usersListView.setUsernameFilter(user.getUsername());
        usersListView.clickFilterButton();
        usersListView.selectFirstRow();
        // Editing an existing user, so the user view is expected to show the link and delete
        // buttons.
        usersListView.clickEditButtonOnSelectedRow();
        UserViewElement userView = $(UserViewElement.class).first();
        Assertions.assertEquals(user.getUsername(), userView.getUsername());
        Assertions.assertTrue(userView.isLinkButtonPresent());
        Assertions.assertTrue(userView.isDeleteButtonPresent());

        // adds a role a save the changes
        TwinColGridElement twinColGrid = $(TwinColGridElement.class).first();
        // The first grid holds roles; the authority is moved from available to selected before
        // saving.
        twinColGrid.selectFromAvailableByName(Set.of(authority.getName()));
        twinColGrid.clickMoveToRight();
        userView.clickSaveButton();

        // checks the user properties
        usersListView = $(UsersListViewElement.class).first();
        usersListView.setUsernameFilter(user.getUsername());
        usersListView.clickFilterButton();
        usersListView.selectFirstRow();
        List<String> authoritiesList = $(BadgeListLayoutElement.class).first().getBadgesText();
        // The user was created without authorities, so the added one must be the only badge.
        Assertions.assertEquals(1, authoritiesList.size());
        Assertions.assertTrue(authoritiesList.contains(authority.getName()));

        // tear down
        goToFakeview();
        $server.deleteAuthority(authority.getId());
        $server.deleteUser(user.getId());
    }

    @BrowserTest
    @DisplayName("Edit a user to remove a role")
    public void testEditUserRemoveRole() {
        loginAsAdmin();

        // creates role associated to a user to be removed in the edit dialog
        AuthorityDto authority = AuthorityDto.builder().name("TestEditUser-RoleToDeleteFromUser").build();
        authority.setId($server.createAuthority(authority));

        // creates users to be edited
        UserDto user = UserDto.builder()
                .username("TestEditUser-UserToRemoveRole")
                .encodedPassword("$2a$12$aPuKFwgUfe3fTy2UC.ldjej/FMrEVBaBBDOpcoBYoLV7c2ZHAapDW")
                .userAuthorities(Set.of(authority))
                .build();
        // The user is created with the authority already assigned directly, so the edit view
        // starts with it in the roles grid's selected column.
        user.setId($server.createUser(user));
        goToUsersList();

        // filters then edit user 1
        UsersListViewElement usersListView = $(UsersListViewElement.class)
                .first();
        usersListView.setUsernameFilter(user.getUsername());
        usersListView.clickFilterButton();
        usersListView.selectFirstRow();
        usersListView.clickEditButtonOnSelectedRow();
        UserViewElement userView = $(UserViewElement.class).first();
        Assertions.assertEquals(user.getUsername(), userView.getUsername());
        Assertions.assertTrue(userView.isLinkButtonPresent());
        Assertions.assertTrue(userView.isDeleteButtonPresent());

        // removes a authority a saves the changes
        TwinColGridElement twinColGrid = $(TwinColGridElement.class).first();
        // selectFromSelectionByName picks from the selected column and clickMoveToLeft returns the
        // item to available, which unassigns it once saved.
        twinColGrid.selectFromSelectionByName(Set.of(authority.getName()));
        twinColGrid.clickMoveToLeft();
        userView.clickSaveButton();

        // checks the user properties
        usersListView = $(UsersListViewElement.class).first();
        usersListView.setUsernameFilter(user.getUsername());
        usersListView.clickFilterButton();
        usersListView.selectFirstRow();
        // No badges may remain, since this authority was the user's only one.
        Assertions.assertTrue(
                $(BadgeListLayoutElement.class).first().hasNoBadges());

        // tear down
        goToFakeview();
        $server.deleteAuthority(authority.getId());
        $server.deleteUser(user.getId());
    }

    @BrowserTest
    @DisplayName("Edit a user to add a group")
    public void testEditUserAddGroup() {
        loginAsAdmin();

        // creates roles and group associated to a user to be added in the edit dialog
        AuthorityDto authority = AuthorityDto.builder().name("TestEditUser-GroupRoleToAddToUser").build();
        // The group is built before the authority has an id; Set.of holds a reference to the same
        // authority object, so the setId on the next line is visible through the group when
        // createGroup runs.
        GroupDto group = GroupDto.builder().name("TestEditUser-GroupToAddToUser").authorities(Set.of(authority)).build();
        authority.setId($server.createAuthority(authority));
        group.setId($server.createGroup(group));

        // creates users to be edited
        UserDto user = UserDto.builder().username("TestEditUser-UserToAddGroup")
                .encodedPassword("$2a$12$aPuKFwgUfe3fTy2UC.ldjej/FMrEVBaBBDOpcoBYoLV7c2ZHAapDW").build();
        user.setId($server.createUser(user));
        goToUsersList();

        // filters then edit user 1
        UsersListViewElement usersListView = $(UsersListViewElement.class)
                .first();
        usersListView.setUsernameFilter(user.getUsername());
        usersListView.clickFilterButton();
        usersListView.selectFirstRow();
        usersListView.clickEditButtonOnSelectedRow();
        UserViewElement userView = $(UserViewElement.class).first();
        Assertions.assertEquals(user.getUsername(), userView.getUsername());
        Assertions.assertTrue(userView.isLinkButtonPresent());
        Assertions.assertTrue(userView.isDeleteButtonPresent());

        // adds a group and saves the changes
        TwinColGridElement twinColGrid = $(TwinColGridElement.class).last();
        // last() selects the groups grid; the group is moved to the selected side before saving.
        twinColGrid.selectFromAvailableByName(Set.of(group.getName()));
        twinColGrid.clickMoveToRight();
        userView.clickSaveButton();

        // checks the user properties
        usersListView = $(UsersListViewElement.class).first();
        usersListView.setUsernameFilter(user.getUsername());
        usersListView.clickFilterButton();
        usersListView.selectFirstRow();
        // The single badge must be the group's authority, which the user holds only through the
        // group.
        List<String> authoritiesList = $(BadgeListLayoutElement.class).first().getBadgesText();
        Assertions.assertEquals(1, authoritiesList.size());
        Assertions.assertTrue(authoritiesList.contains(authority.getName()));

        // tear down
        goToFakeview();
        $server.deleteAuthority(authority.getId());
        $server.deleteGroup(group.getId());
        $server.deleteUser(user.getId());
    }

    @BrowserTest
    @DisplayName("Edit a user to remove a group")
    public void testEditUserRemoveGroup() {
        loginAsAdmin();

        // creates role and group associated to a user to be removed in the edit dialog
        AuthorityDto authority = AuthorityDto.builder().name("TestEditUser-GroupRoleToRemoveFromUser").build();
        // Same order as the add-group test: the group holds the authority object whose id is set
        // on the next line, before createGroup.
        GroupDto group = GroupDto.builder().name("TestEditUser-GroupToRemoveFromUser").authorities(Set.of(authority)).build();
        authority.setId($server.createAuthority(authority));
        group.setId($server.createGroup(group));

        // creates users to be edited
        UserDto user = UserDto.builder()
                .username("TestEditUser-UserToRemoveGroup")
                .groups(Set.of(group))
                .encodedPassword("$2a$12$aPuKFwgUfe3fTy2UC.ldjej/FMrEVBaBBDOpcoBYoLV7c2ZHAapDW")
                .build();
        // The user is created already in the group, so the groups grid in the edit view starts
        // with it on the selected side.
        user.setId($server.createUser(user));
        goToUsersList();

        // filters then edit user 1
        UsersListViewElement usersListView = $(UsersListViewElement.class)
                .first();
        usersListView.setUsernameFilter(user.getUsername());
        usersListView.clickFilterButton();
        usersListView.selectFirstRow();
        usersListView.clickEditButtonOnSelectedRow();
        UserViewElement userView = $(UserViewElement.class).first();
        Assertions.assertEquals(user.getUsername(), userView.getUsername());
        Assertions.assertTrue(userView.isLinkButtonPresent());
        Assertions.assertTrue(userView.isDeleteButtonPresent());

        // removes a group a saves the changes
        TwinColGridElement twinColGrid = $(TwinColGridElement.class).last();
        // Moving the group back to the available side removes it; the user has no direct roles, so
        // no badges should remain after saving.
        twinColGrid.selectFromSelectionByName(Set.of(group.getName()));
        twinColGrid.clickMoveToLeft();
        userView.clickSaveButton();

        // checks the user properties
        usersListView = $(UsersListViewElement.class).first();
        usersListView.setUsernameFilter(user.getUsername());
        usersListView.clickFilterButton();
        usersListView.selectFirstRow();
        Assertions.assertTrue(
                $(BadgeListLayoutElement.class).first().hasNoBadges());

        // tear down
        goToFakeview();
        $server.deleteAuthority(authority.getId());
        $server.deleteGroup(group.getId());
        $server.deleteUser(user.getId());
    }

    @BrowserTest
    @DisplayName("Test the expiration of a user's registration link")
    public void testUsersRegistrationLinkExpiration() {
        loginAsAdmin();

        // gets translations
        String activeRLStatusText = $server.getTranslationByKey(
                "snaplets.usermanager.linkstatus.active");
        String expiredRLStatusText = $server.getTranslationByKey(
                "snaplets.usermanager.linkstatus.expired");

        // creates user to check expiration
        UserDto user = UserDto.builder()
                .username("TestRLExpiration-UserToExpireRL").build();
        // The default expiry is used for the new link, and the list is expected to show it as
        // active at first.
        int defaultDaysToExpiration = $server.getDefaultDaysToExpiration();
        user.setId($server.createUser(user));
        UserRegistrationLinkDto userRegistrationLinkDto = new UserRegistrationLinkDto(
                user, defaultDaysToExpiration);
        userRegistrationLinkDto.setId($server.createRegistrationLink(userRegistrationLinkDto));
        goToUsersList();
        UsersListViewElement usersListView = $(UsersListViewElement.class)
                .first();

        // checks registration link active status
        usersListView.setUsernameFilter(user.getUsername());
        usersListView.clickFilterButton();
        Assertions.assertEquals(activeRLStatusText,
                usersListView.getFirstRowRegistrationLinkStatus());

        // updates registration link expiration
        goToFakeview();
        // Only the expiration moves, to two days ago; setStatus is never called on this DTO, so
        // the expired label expected below has to follow from the date.
        userRegistrationLinkDto.setExpiration(LocalDateTime.now().minusDays(2));
        $server.updateRegistrationLink(userRegistrationLinkDto);
        // The list is opened anew after the server-side update so the grid reloads the link's
        // status.
        goToUsersList();
        usersListView = $(UsersListViewElement.class).first();

        // checks registration link expired status
        usersListView.setUsernameFilter(user.getUsername());
        usersListView.clickFilterButton();
        Assertions.assertEquals(expiredRLStatusText,
                usersListView.getFirstRowRegistrationLinkStatus());

        // tear down
        goToFakeview();
        $server.deleteRegistrationLink(userRegistrationLinkDto.getId());
        $server.deleteUser(user.getId());
    }

    @BrowserTest
    @DisplayName("Test for checking all buttons to create registration dialog")
    public void testAllCreateRLButtons() {
        // The user is created through the UI so that the notification shown after saving, which
        // carries a create-link button, appears.
        String username = "TestAllCreateRLButtons";

        // creates a user using a button in users view
        loginAsAdmin();
        goToUsersList();

        // clicks the button for create a new user
        $(UsersListViewElement.class).first().clickNewUserButton();

        // fills username and clicks save button
        $(UserViewElement.class).first().createUser(username);

        // clicks on create registration button
        $(NotificationElement.class).first().$(ButtonElement.class).first()
                .click();

        // test for checks and closes dialog
        RegistrationLinkDialogElement registrationLinkDialog = $(
                RegistrationLinkDialogElement.class).first();
        // The first button inside the first notification opened this dialog; no link exists yet,
        // so copy and delete must be absent in every dialog opened in this test.
        Assertions.assertFalse(registrationLinkDialog.isCopyButtonPresent());
        Assertions.assertFalse(registrationLinkDialog.isDeleteButtonPresent());
        registrationLinkDialog.clickCloseButton();

        // filters the same user
        UsersListViewElement usersListView = $(UsersListViewElement.class)
                .first();
        // The id of this UI-created user can only be read from the filtered first row; it is
        // unboxed into an int and used at teardown.
        usersListView.setUsernameFilter(username);
        usersListView.clickFilterButton();

        // gets user id
        int userId = usersListView.getFirstRowId();

        // tests for each create button
        usersListView.selectFirstRow();
        // Three more ways into the same dialog are checked in turn: the row's link button, the
        // row's menu item and the link button in the edit view; each dialog is closed before the
        // next one is opened.
        usersListView.clickLinkButtonOnSelectedRow();
        registrationLinkDialog = $(RegistrationLinkDialogElement.class).first();
        Assertions.assertFalse(registrationLinkDialog.isCopyButtonPresent());
        Assertions.assertFalse(registrationLinkDialog.isDeleteButtonPresent());
        registrationLinkDialog.clickCloseButton();
        usersListView.clickLinkMenuItemOnFirstRow();
        registrationLinkDialog = $(RegistrationLinkDialogElement.class).first();
        Assertions.assertFalse(registrationLinkDialog.isCopyButtonPresent());
        Assertions.assertFalse(registrationLinkDialog.isDeleteButtonPresent());
        registrationLinkDialog.clickCloseButton();
        usersListView.clickEditButtonOnSelectedRow();
        $(UserViewElement.class).first().clickLinkButton();
        registrationLinkDialog = $(RegistrationLinkDialogElement.class).first();
        Assertions.assertFalse(registrationLinkDialog.isCopyButtonPresent());
        Assertions.assertFalse(registrationLinkDialog.isDeleteButtonPresent());
        registrationLinkDialog.clickCloseButton();

        // tear down
        goToFakeview();
        $server.deleteUser(userId);
    }

    @BrowserTest
    @DisplayName("Test for checking all buttons to delete a user")
    public void testAllDeleteUserButtons() {
        loginAsAdmin();

        // creates the user to delete
        UserDto user = UserDto.builder().username("TestAllDeleteUserButtons")
                .build();
        // The user is created on the server, and teardown deletes it through $server because every
        // UI deletion below is cancelled.
        user.setId($server.createUser(user));
        goToUsersList();
        UsersListViewElement usersListView = $(UsersListViewElement.class)
                .first();

        // checks each of deletion buttons
        usersListView.setUsernameFilter(user.getUsername());
        usersListView.clickFilterButton();
        usersListView.selectFirstRow();
        // Three ways into the delete confirmation are checked: the row button, the first-row menu
        // item and the edit view's delete button.
        usersListView.clickDeleteButtonInSelectedRow();
        // exists() shows the confirm dialog opened before it is cancelled.
        Assertions.assertTrue($(UserDeletionConfirmDialogElement.class).exists());
        $(UserDeletionConfirmDialogElement.class).first()
                .clickCancelButton();
        usersListView.clickDeleteMenuItemOnFirstRow();
        Assertions.assertTrue($(UserDeletionConfirmDialogElement.class).exists());
        $(UserDeletionConfirmDialogElement.class).first()
                .clickCancelButton();
        usersListView.clickEditButtonOnSelectedRow();
        $(UserViewElement.class).first().clickDeleteButton();
        Assertions.assertTrue($(UserDeletionConfirmDialogElement.class).exists());
        $(UserDeletionConfirmDialogElement.class).first()
                .clickCancelButton();

        // tear down
        goToFakeview();
        $server.deleteUser(user.getId());
    }

    @BrowserTest
    @DisplayName("Test for checking all buttons to edit a user")
    public void testAllEditUserButtons() {
        loginAsAdmin();

        // creates the user to edit
        UserDto user = UserDto.builder().username("TestAllEditUserButtons")
                .build();
        user.setId($server.createUser(user));
        goToUsersList();
        UsersListViewElement usersListView = $(UsersListViewElement.class)
                .first();

        // checks each of edit buttons
        usersListView.setUsernameFilter(user.getUsername());
        usersListView.clickFilterButton();
        usersListView.selectFirstRow();
        // Two ways into the edit view are checked, the row's edit button and the first-row menu
        // item; for an existing user both must show the delete and link buttons.
        usersListView.clickEditButtonOnSelectedRow();
        Assertions.assertTrue($(UserViewElement.class).exists());
        UserViewElement userView = $(UserViewElement.class).first();
        Assertions.assertTrue(userView.isDeleteButtonPresent());
        Assertions.assertTrue(userView.isLinkButtonPresent());
        userView.clickCancelButton();
        // After the cancel the list element is fetched again and filtered once more before the
        // menu-item path.
        usersListView = $(UsersListViewElement.class).first();
        usersListView.setUsernameFilter(user.getUsername());
        usersListView.clickFilterButton();
        usersListView.clickEditMenuItemOnFirstRow();
        Assertions.assertTrue($(UserViewElement.class).exists());
        userView = $(UserViewElement.class).first();
        Assertions.assertTrue(userView.isDeleteButtonPresent());
        Assertions.assertTrue(userView.isLinkButtonPresent());
        userView.clickCancelButton();

        // tear down
        goToFakeview();
        $server.deleteUser(user.getId());
    }

@BrowserTest
@DisplayName("Test change password")
public void testChangePassword() {
    loginAsAdmin();
    // The user signs in with its own credentials below, so the change-password view acts on this
    // user and not on the admin.
    UserDto user = UserDto.builder().username("changePassword")
            .encodedPassword("$2a$12$1fyi4yPIqGPxj3wxhkwgVuRYJG78CZuHcmP3xDnY6GGjJ1dQPt8HG").build();
    user.setId($server.createUser(user));

    // Going to the login view after the admin login lets the test sign in again as the new user.
    goToLoginView();

    // login with default password
    loginWithUsernameAndPassword("changePassword", "changePassword");

    // Change the password:
    goToChangePassword();
    ChangePasswordViewElement changePasswordView = $(ChangePasswordViewElement.class).first();
    // initial state
    Assertions.assertFalse(changePasswordView.getNewPasswordEnabledStatus());
    Assertions.assertFalse(changePasswordView.getRepeatPasswordEnabledStatus());
    Assertions.assertFalse(changePasswordView.getSaveButtonEnabledStatus());
    // Before the current password is entered only cancel is enabled.
    Assertions.assertTrue(changePasswordView.getCancelButtonEnabledStatus());

    // set wrong current password
    changePasswordView.setCurrentPassword("wrongPassword");
    // A wrong current password keeps the new and repeat fields and save disabled.
    Assertions.assertFalse(changePasswordView.getNewPasswordEnabledStatus());
    Assertions.assertFalse(changePasswordView.getRepeatPasswordEnabledStatus());
    Assertions.assertFalse(changePasswordView.getSaveButtonEnabledStatus());

    // correct the current password
    changePasswordView.setCurrentPassword("changePassword");
    // The correct current password enables both new-password fields, but save stays disabled until
    // they hold a valid matching password.
    Assertions.assertTrue(changePasswordView.getNewPasswordEnabledStatus());
    Assertions.assertTrue(changePasswordView.getRepeatPasswordEnabledStatus());
    Assertions.assertFalse(changePasswordView.getSaveButtonEnabledStatus());

    // set password that does not meet the requirements
    changePasswordView.setNewPassword("incorrect password containing whitespaces");
    // Both fields match here, so save stays disabled only because the whitespace breaks the
    // password rules.
    changePasswordView.setRepeatPassword("incorrect password containing whitespaces");
    Assertions.assertFalse(changePasswordView.getSaveButtonEnabledStatus());

    // different repeat password
    changePasswordView.setNewPassword("11Aaaaa");
    // "11Aaaaa" is accepted further down, so save being disabled here comes only from the
    // mismatch.
    changePasswordView.setRepeatPassword("differentRepeatPassword");
    Assertions.assertFalse(changePasswordView.getSaveButtonEnabledStatus());

    // correct repeat password and save
    changePasswordView.setRepeatPassword("11Aaaaa");
    // The values are now valid and matching, so save becomes enabled.
    Assertions.assertTrue(changePasswordView.getSaveButtonEnabledStatus());
    changePasswordView.clickSaveButton();
    // Signing in with the new password and reaching the change-password view again shows the
    // change was stored.
    goToLoginView();
    loginWithUsernameAndPassword("changePassword", "11Aaaaa");
    goToChangePassword();
    changePasswordView = $(ChangePasswordViewElement.class).first();
    Assertions.assertNotNull(changePasswordView);

    // tear down
    goToFakeview();
    $server.deleteUser(user.getId());
}

}
