package com.vaadin.snaplets.usermanager.it;

import com.flowingcode.vaadin.testbench.rpc.HasRpcSupport;
import com.vaadin.flow.component.button.testbench.ButtonElement;
import com.vaadin.flow.component.confirmdialog.testbench.ConfirmDialogElement;
import com.vaadin.flow.component.notification.testbench.NotificationElement;
import com.vaadin.flow.component.textfield.testbench.PasswordFieldElement;
import com.vaadin.flow.component.textfield.testbench.TextFieldElement;
import com.vaadin.snaplets.usermanager.demo.util.RpcCallables;
import com.vaadin.snaplets.usermanager.element.component.BadgeListLayoutElement;
import com.vaadin.snaplets.usermanager.element.component.dialog.DeletionConfirmDialogElement;
import com.vaadin.snaplets.usermanager.element.component.dialog.RegistrationLinkDialogElement;
import com.vaadin.snaplets.usermanager.element.view.GroupViewElement;
import com.vaadin.snaplets.usermanager.element.view.GroupsListViewElement;
import com.vaadin.snaplets.usermanager.element.view.ProfileViewElement;
import com.vaadin.snaplets.usermanager.element.view.UsersListViewElement;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;
import com.vaadin.snaplets.usermanager.model.GroupDto;
import com.vaadin.snaplets.usermanager.model.GroupRegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.LinkStatus;
import com.vaadin.snaplets.usermanager.model.RegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.UserDto;
import com.vaadin.testbench.BrowserTest;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Set;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;

/**
 * Test class for group view
 */

public class GroupsIT extends BaseTest implements HasRpcSupport {

	/**
	 * Proxy to communicate with the view that provides methods to modify the
	 * app state for testing.
	 */
	RpcCallables $server = createCallableProxy(RpcCallables.class);

	protected GroupsIT() {
		super("um/fakeview");
	}

	@BrowserTest
	@DisplayName("Create a new group without roles or users")
	public void createGroupWithNoUsersOrRoles() {
		String groupName = "TestGroupWithNoUser";
		loginAsAdmin();
		goToGroupsList();
		GroupsListViewElement groupsView = $(GroupsListViewElement.class).onPage().first();
		GroupViewElement createGroupView = groupsView.clickNewGroupButton();

		/* Add basic group with name only */
		createGroupView.setGroupName(groupName);
		groupsView = createGroupView.clickSaveButton();

		/* Filter list by name*/
		groupsView.setNameFilter(groupName);
		groupsView.clickFilterButton();

		/* Check if group has been added to the top of the list*/
		Assertions.assertEquals(groupName, groupsView.getFirstRowGroupName(),
				"First Group should be " + groupName);

		// The group was created through the UI, so its id is read from the grid cell. parseInt
		// throws if the cell is not a plain integer.
		Integer groupId = Integer.parseInt(groupsView.getFirstRowGroupId());

		// Every test switches back to the fake view before the proxy cleanup calls. The proxy
		// talks to that view.
		goToFakeview();
		// These deletes run only when every earlier step passed. A failed assertion leaves the
		// created data behind.
		$server.deleteGroup(groupId);
	}

	@BrowserTest
	@DisplayName("Create a new group with user")
	public void createGroupWithUser() {
		String groupName = "TestGroupWithUser";
		loginAsAdmin();
		// The label is read through the proxy so the check follows the active translation and does
		// not depend on a fixed word.
		String usersText = $server.getTranslationByKey("snaplets.usermanager.groupsview.users");
		goToGroupsList();
		GroupsListViewElement groupsView = $(GroupsListViewElement.class).onPage().first();
		GroupViewElement createGroupView = groupsView.clickNewGroupButton();

		/* Add a basic group with one user*/
		createGroupView.setGroupName(groupName);
		createGroupView.addUser(Set.of("admin"));
		groupsView = createGroupView.clickSaveButton();

		/* Filter list by name*/
		groupsView.setNameFilter(groupName);
		groupsView.clickFilterButton();

		/* Check if group has been added to the top of the list*/
		Assertions.assertEquals(groupName, groupsView.getFirstRowGroupName(),
				"First group should be " + groupName);

		/* Check if group has only 1 user*/
		Assertions.assertEquals("1" + usersText, groupsView.getFirstRowNumOfUsers(),
				groupName + "  should have 1 user");

		Integer groupId = Integer.parseInt(groupsView.getFirstRowGroupId());

		goToFakeview();
		$server.deleteGroup(groupId);
	}

	@BrowserTest
	@DisplayName("Create a new group without user and role")
	public void createGroupWithUserAndRole() {
		// The password is passed in already encoded, so the user is stored without going through a
		// registration form.
		UserDto user = UserDto.builder().username("UserForGroupWithRoles")
				.encodedPassword(
						"$2a$04$BqrS2TPeE74y7vV7LWa18u6/s1njGJOqe4HpKkst86WDe1PHpfB1y").build();
		String groupName = "AdminGroup";
		String adminRoleName = "ADMIN";
		loginAsAdmin();

		/* Create user and get its id*/
		user.setId($server.createUser(user));

		/* Check if user doesn't have any groups*/
		goToUsersList();
		UsersListViewElement userListView = $(UsersListViewElement.class).onPage().first();
		userListView.setUsernameFilter(user.getUsername());
		userListView.clickFilterButton();
		userListView.selectFirstRow();
		// The new user starts with no badges. The badge checked after the group is saved can then
		// only come from the group's role.
		Assertions.assertTrue($(BadgeListLayoutElement.class).first().hasNoBadges());

		/* Add a basic group with one authority and one user*/
		goToGroupsList();
		GroupsListViewElement groupsListView = $(GroupsListViewElement.class).onPage().first();
		GroupViewElement groupView = groupsListView.clickNewGroupButton();

		groupView.setGroupName(groupName);
		// The role and the user are picked by their visible names in the selectors: "ADMIN" and
		// the username created above.
		groupView.addRole(Set.of(adminRoleName));
		groupView.addUser(Set.of(user.getUsername()));
		groupsListView = groupView.clickSaveButton();

		/* Filter list by name and select the only row*/
		groupsListView.setNameFilter(groupName);
		groupsListView.clickFilterButton();
		// Selecting the row shows the group's badges. The first BadgeListLayoutElement on the page
		// is assumed to belong to that selection.
		groupsListView.selectFirstRow();

		/* Check if group has only 1 role and it is the correct*/
		Assertions.assertEquals(1,
				$(BadgeListLayoutElement.class).first().getBadgesText().size());
		Assertions.assertEquals(adminRoleName,
				$(BadgeListLayoutElement.class).first().getBadgesText().get(0));

		Integer groupId = Integer.parseInt(groupsListView.getFirstRowGroupId());

		/* Check if user has the new group role */
		goToUsersList();
		userListView = $(UsersListViewElement.class).onPage().first();
		userListView.setUsernameFilter(user.getUsername());
		userListView.clickFilterButton();
		userListView.selectFirstRow();
		// The user was never given the role directly. This single badge shows that the group's
		// authority is inherited by its members.
		Assertions.assertEquals(1,
				$(BadgeListLayoutElement.class).first().getBadgesText().size());
		Assertions.assertEquals(adminRoleName,
				$(BadgeListLayoutElement.class).first().getBadgesText().get(0));

		/* Delete user and group for cleanup*/
		goToFakeview();
		$server.deleteUser(user.getId());
		$server.deleteGroup(groupId);
	}

	@BrowserTest
	@DisplayName("Delete a group without user or roles")
	public void deleteGroupWithNoUserOrRoles() {
		GroupDto group = GroupDto.builder()
				.name("groupToDelete")
				.build();
		loginAsAdmin();
		// The group is created through the proxy. Its returned id is what the ID filter uses
		// below.
		group.setId($server.createGroup(group));

		goToGroupsList();
		GroupsListViewElement groupsListView = $(GroupsListViewElement.class).onPage().first();

		/* Filter by Id and select group */
		groupsListView.setIdFilter(group.getId().toString());
		groupsListView.clickFilterButton();
		groupsListView.selectFirstRow();

		/* Cancel deletion */
		groupsListView.clickDeleteGroupButton();
		// Cancel must leave the group in place, which the row count of 1 below confirms.
		$(DeletionConfirmDialogElement.class).onPage().first().clickCancelButton();

		/* Confirm deletion*/
		groupsListView = $(GroupsListViewElement.class).onPage().first();
		groupsListView.clickFilterButton();
		Assertions.assertEquals(1, groupsListView.getGridRows().size());
		groupsListView.clickDeleteGroupButton();
		$(DeletionConfirmDialogElement.class).onPage().first().clickDeleteButton();

		/* Assert the group was deleted*/
		groupsListView = $(GroupsListViewElement.class).onPage().first();
		groupsListView.clickFilterButton();
		// Either outcome counts as "no rows": the grid may be hidden when the filter matches
		// nothing, or shown with no rows.
		Assertions.assertTrue(!groupsListView.isGridDisplayed() || groupsListView.getGridRows().isEmpty());
	}

	@BrowserTest
	@DisplayName("Delete a group without roles")
	public void deleteGroupWithRoles() {
		loginAsAdmin();

		/* Create a group with a role */
		AuthorityDto role = AuthorityDto.builder().name("GROUP_TEST_ROLE").build();
		// The role's id is needed both to attach the role to the group and to delete it at the
		// end.
		role.setId($server.createAuthority(role));

		GroupDto group = GroupDto.builder().name("groupToDelete")
				.authorities(Set.of(role)).build();
		group.setId($server.createGroup(group));

		/* add the group to a new user */
		UserDto user = UserDto.builder()
				.username("user_for_group_deletion_test")
				.encodedPassword(
						"$2a$04$BqrS2TPeE74y7vV7LWa18u6/s1njGJOqe4HpKkst86WDe1PHpfB1y")
				.groups(Set.of(group))
				.build();
		// The user belongs to the group from creation. Any role it shows must then come through
		// the group.
		user.setId($server.createUser(user));

		/* Assert the user has the role from the group */
		goToUsersList();
		UsersListViewElement userListView = $(UsersListViewElement.class).onPage().first();
		userListView.setUsernameFilter(user.getUsername());
		userListView.clickFilterButton();
		userListView.selectFirstRow();
		Assertions.assertEquals(1,
				$(BadgeListLayoutElement.class).first().getBadgesText().size());
		Assertions.assertEquals(role.getName(),
				$(BadgeListLayoutElement.class).first().getBadgesText().get(0));

		/* Delete group */
		goToGroupsList();
		GroupsListViewElement groupsListView = $(GroupsListViewElement.class).onPage().first();
		groupsListView.setIdFilter(group.getId().toString());
		groupsListView.clickFilterButton();
		groupsListView.selectFirstRow();
		groupsListView.clickDeleteGroupButton();
		$(DeletionConfirmDialogElement.class).onPage().first().clickDeleteButton();

		/* Assert group was deleted*/
		groupsListView = $(GroupsListViewElement.class).onPage().first();
		groupsListView.clickFilterButton();
		Assertions.assertTrue(!groupsListView.isGridDisplayed() || groupsListView.getGridRows().isEmpty());

		/* Assert user doesn't have the group role anymore*/
		goToUsersList();
		userListView = $(UsersListViewElement.class).onPage().first();
		userListView.setUsernameFilter(user.getUsername());
		userListView.clickFilterButton();
		userListView.selectFirstRow();
		// Deleting the group also removes the inherited role from the user. The user record itself
		// stays and is deleted below.
		Assertions.assertTrue($(BadgeListLayoutElement.class).first().hasNoBadges());

		/* Delete the role and the user for cleanup*/
		goToFakeview();
		// The group is not deleted here because the UI already removed it. Only the role and the
		// user are left to clean up.
		$server.deleteAuthority(role.getId());
		$server.deleteUser(user.getId());
	}

	@BrowserTest
	@DisplayName("Filter groups by ID")
	public void filterGroupsById(){
		GroupDto group1;
		GroupDto group2;

		loginAsAdmin();

		/* Add two groups*/
		group1 = GroupDto.builder().name("Group1").build();
		group2 = GroupDto.builder().name("Group2").build();
		// Both groups share no name prefix with each other's id, so the ID filter alone must tell
		// them apart.
		group1.setId($server.createGroup(group1));
		group2.setId($server.createGroup(group2));

		/* Filter by Id*/
		goToGroupsList();
		GroupsListViewElement groupsListView = $(GroupsListViewElement.class).onPage().first();
		groupsListView.setIdFilter(group1.getId().toString());
		groupsListView.clickFilterButton();

		/* Check if only one row appears*/
		Assertions.assertEquals(1, groupsListView.getGridRows().size());

		/* Check that the filtered id corresponds to group1*/
		Assertions.assertEquals(group1.getId().toString(), groupsListView.getFirstRowGroupId());
		/* Check that that group1 is the one with the correct name */
		Assertions.assertEquals(group1.getName(), groupsListView.getFirstRowGroupName());

		goToFakeview();
		$server.deleteGroup(group1.getId());
		$server.deleteGroup(group2.getId());
	}

	@BrowserTest
	@DisplayName("Filter groups by name")
	public void filterGroupsByName(){
		GroupDto group1;
		GroupDto group2;
		String namesRoot = "FilterByNameTest";

		/* Add two groups*/
		group1 = GroupDto.builder().name(namesRoot + "Group1").build();
		group2 = GroupDto.builder().name(namesRoot + "Group2").build();
		loginAsAdmin();
		group1.setId($server.createGroup(group1));
		group2.setId($server.createGroup(group2));

		/* Filter by Name. namesRoot is contained in both groups' names*/
		goToGroupsList();
		GroupsListViewElement groupsListView = $(GroupsListViewElement.class).onPage().first();
		// The filter value is only the shared prefix, so the name filter has to match by
		// containment to list both groups.
		groupsListView.setNameFilter(namesRoot);
		groupsListView.clickFilterButton();

		/* Check if both groups appear in the list*/
		Assertions.assertEquals(2, groupsListView.getGridRows().size());
		groupsListView.getGridRows().stream().forEach(
				gr -> Assertions.assertTrue(gr.getCell(groupsListView.getGroupNameColumn()).getText().contains(namesRoot))
		);

		/* Filter by full name of group1*/
		groupsListView.setNameFilter(group1.getName());
		groupsListView.clickFilterButton();

		/* Check if only group1 appears in the list */
		Assertions.assertEquals(1, groupsListView.getGridRows().size());
		Assertions.assertTrue(groupsListView.getFirstRowGroupName().contains(group1.getName()));

		goToFakeview();
		$server.deleteGroup(group1.getId());
		$server.deleteGroup(group2.getId());
	}

	@BrowserTest
	@DisplayName("Filter groups by registration link status")
	public void filterGroupsByRLStatus(){
		loginAsAdmin();

		/* Get the filter text for each link status */
		String activeRLStatusText = $server.getTranslationByKey(
				"snaplets.usermanager.linkstatus.active");
		String successRLStatusText = $server.getTranslationByKey(
				"snaplets.usermanager.linkstatus.success");
		String expiredRLStatusText = $server.getTranslationByKey(
				"snaplets.usermanager.linkstatus.expired");

		/* Add three groups / registration links with a different status*/
		GroupDto group1 = GroupDto.builder().name("Group1").build();
		GroupDto group2 = GroupDto.builder().name("Group2").build();
		GroupDto group3 = GroupDto.builder().name("Group3").build();
		// There is one group per link status, so each filter pass has at least one matching row.
		group1.setId($server.createGroup(group1));
		group2.setId($server.createGroup(group2));
		group3.setId($server.createGroup(group3));

		GroupRegistrationLinkDto groupRL1 = GroupRegistrationLinkDto.builder()
				.status(LinkStatus.ACTIVE)
				.group(group1)
				.expiration(LocalDateTime.now().plus(Duration.ofDays(1)))
				.build();
		GroupRegistrationLinkDto groupRL2 = GroupRegistrationLinkDto.builder()
				.status(LinkStatus.SUCCESS)
				.group(group2)
				.expiration(LocalDateTime.now().plus(Duration.ofDays(1)))
				.build();
		// This link's stored status and its date in the past agree. The expired filter should then
		// match it whether the list reads the status or the date.
		GroupRegistrationLinkDto groupRL3 = GroupRegistrationLinkDto.builder()
				.status(LinkStatus.EXPIRED)
				.group(group3)
				.expiration(LocalDateTime.now().minus(Duration.ofDays(1)))
				.build();
		groupRL1.setId($server.createRegistrationLink(groupRL1));
		groupRL2.setId($server.createRegistrationLink(groupRL2));
		groupRL3.setId($server.createRegistrationLink(groupRL3));

		goToGroupsList();
		GroupsListViewElement groupsListView = $(GroupsListViewElement.class).onPage().first();

		/* Filter by active status and check if only contains active registration links */
		groupsListView.setRLStatusFilter(activeRLStatusText);
		groupsListView.clickFilterButton();
		// This is ">= 1" and not "== 1" because groups from other data may share the status. The
		// loop below still requires every shown row to carry exactly the filtered status text.
		Assertions.assertTrue(groupsListView.getGridRows().size() >= 1);
		groupsListView.getGridRows().stream().forEach(
				gr -> Assertions.assertEquals(activeRLStatusText,
						gr.getCell(groupsListView.getLinkStatusColumn()).getText())
		);

		/* Filter by success status and check if only contains success registration links*/
		groupsListView.setRLStatusFilter(successRLStatusText);
		groupsListView.clickFilterButton();
		Assertions.assertTrue(groupsListView.getGridRows().size() >= 1);
		groupsListView.getGridRows().stream().forEach(
				gr -> Assertions.assertEquals(successRLStatusText,
						gr.getCell(groupsListView.getLinkStatusColumn()).getText())
		);

		/* Filter by expired status and check if only contains expired registration links*/
		groupsListView.setRLStatusFilter(expiredRLStatusText);
		groupsListView.clickFilterButton();
		Assertions.assertTrue(groupsListView.getGridRows().size() >= 1);
		groupsListView.getGridRows().stream().forEach(
				gr -> Assertions.assertEquals(expiredRLStatusText,
						gr.getCell(groupsListView.getLinkStatusColumn()).getText())
		);

		/* Delete the three groups (and the linked registration links) for cleanup*/
		goToFakeview();
		$server.deleteGroup(group1.getId());
		$server.deleteGroup(group2.getId());
		$server.deleteGroup(group3.getId());
	}

	@BrowserTest
	@DisplayName("Edit group with a role to add an user")
	public void editGroupWithRoleToAddUser() {
		loginAsAdmin();

		/* Get the text for the singular/plural of users*/
		String usersText = $server.getTranslationByKey("snaplets.usermanager.groupsview.users");

		/* Build a new user and add the authority */
		UserDto user = UserDto.builder().username("user_editGroupWithRoleToAddUser")
				.build();
		AuthorityDto role = AuthorityDto.builder().name("ROLE_editGroupWithRoleToAddUser").build();
		role.setId($server.createAuthority(role));

		/* Add new group with the authority*/
		GroupDto group = GroupDto.builder().name("Group_editGroupWithRoleToAddUser")
				.authorities(Set.of(role))
				.build();
		group.setId($server.createGroup(group));
		// The user is created after the group, so its membership comes only from the edit-view
		// save.
		user.setId($server.createUser(user));

		/* Open the edit view of the group*/
		goToGroupsList();
		GroupsListViewElement groupsListView = $(GroupsListViewElement.class).onPage().first();
		groupsListView.setIdFilter(group.getId().toString());
		groupsListView.clickFilterButton();
		groupsListView.selectFirstRow();
		// The edit view is opened from the row currently shown by the ID filter, so that filter
		// must target the group.
		GroupViewElement groupView = groupsListView.editFirstRowGroup();

		/* Add the user to the group*/
		groupView.addUser(Set.of(user.getUsername()));
		groupsListView = groupView.clickSaveButton();

		/* Search by the ID of the group and check if the number of users is correct*/
		groupsListView.setIdFilter(group.getId().toString());
		groupsListView.clickFilterButton();
		Assertions.assertEquals("1" + usersText, groupsListView.getFirstRowNumOfUsers());

		/* Go to the user list view and select the user of the group*/
		goToUsersList();
		UsersListViewElement usersListView = $(UsersListViewElement.class).onPage().first();
		usersListView.setUsernameFilter(user.getUsername());
		usersListView.clickFilterButton();
		usersListView.selectFirstRow();

		/* Check if the user has the group authority*/
		Assertions.assertEquals(1,
				$(BadgeListLayoutElement.class).first().getBadgesText().size());
		Assertions.assertEquals(role.getName(),
				$(BadgeListLayoutElement.class).first().getBadgesText().get(0));

		/* Delete the authority, group and user for cleanup*/
		goToFakeview();
		$server.deleteAuthority(role.getId());
		$server.deleteGroup(group.getId());
		$server.deleteUser(user.getId());
	}

	@BrowserTest
	@DisplayName("Edit group with user to add a role")
	public void editGroupWithUserToAddRole() {
		loginAsAdmin();

		/* Add the authority, group and user (with group) for this test*/
		AuthorityDto role = AuthorityDto.builder().name("ROLE_editGroupWithUserToAddRole")
				.build();
		role.setId($server.createAuthority(role));

		GroupDto group = GroupDto.builder().name("Group_editGroupWithUserToAddRole").build();
		group.setId($server.createGroup(group));
		UserDto user = UserDto.builder().username("user_editGroupWithUserToAddRole")
				.groups(Set.of(group)).build();
		user.setId($server.createUser(user));

		/* Go to groups list view and open the edit view for the group with the user*/
		goToGroupsList();
		GroupsListViewElement groupsListView = $(GroupsListViewElement.class).onPage().first();
		groupsListView.setIdFilter(group.getId().toString());
		groupsListView.clickFilterButton();
		groupsListView.selectFirstRow();
		GroupViewElement groupView = groupsListView.editFirstRowGroup();

		/* Add the authority to the group*/
		groupView.addRole(Set.of(role.getName()));
		groupsListView = groupView.clickSaveButton();

		/* Search by group id and select the first row*/
		groupsListView.setIdFilter(group.getId().toString());
		groupsListView.clickFilterButton();
		// Selecting the row shows its badges. Exactly one badge, the new role, must appear.
		groupsListView.selectFirstRow();

		/* Check if the added authority is properly setted*/
		Assertions.assertEquals(1,
				$(BadgeListLayoutElement.class).first().getBadgesText().size());
		Assertions.assertEquals(role.getName(),
				$(BadgeListLayoutElement.class).first().getBadgesText().get(0));

		/* Go to the user list view and select the user of the group*/
		goToUsersList();
		UsersListViewElement usersListView = $(UsersListViewElement.class).onPage().first();
		usersListView.setUsernameFilter(user.getUsername());
		usersListView.clickFilterButton();
		usersListView.selectFirstRow();

		/* Check if the user has the group authority*/
		Assertions.assertEquals(1,
				$(BadgeListLayoutElement.class).first().getBadgesText().size());
		Assertions.assertEquals(role.getName(),
				$(BadgeListLayoutElement.class).first().getBadgesText().get(0));

		/* Delete the authority, group and user for cleanup*/
		goToFakeview();
		$server.deleteAuthority(role.getId());
		$server.deleteGroup(group.getId());
		$server.deleteUser(user.getId());
	}

	@BrowserTest
	@DisplayName("Create a group registration link")
	public void createGroupRegistrationLink() {
		String newUserName = "NewUserRegistered";
		String newUserPassword = "Password1";
		loginAsAdmin();

		/* Add new group*/
		GroupDto group = GroupDto.builder().name("Group_addRL").build();
		group.setId($server.createGroup(group));

		/* Go to groups view and select the added group*/
		goToGroupsList();
		GroupsListViewElement groupsListView = $(GroupsListViewElement.class).onPage().first();
		groupsListView.setIdFilter(group.getId().toString());
		groupsListView.clickFilterButton();
		groupsListView.selectFirstRow();

		/* Save the link and set the expiry days to 1 day*/
		RegistrationLinkDialogElement rlDialog = groupsListView.openFirstRowGroupRegistrationLinkDialog();
		// The URL is read before saving so that the registration page can be opened once the
		// dialog is gone.
		String rlUrl = rlDialog.getRegistrationLink();
		// The expiry is given in days as text in the dialog field.
		rlDialog.setLinkExpiryDays("1");
		rlDialog.clickSaveButton();

		/* Check if the registration link has been created with the correct expiration date and link status*/
		goToFakeview();
		RegistrationLinkDto rl = $server.getRegistrationLinkByGroup(group);
		// Saving with "1" expiry day should give an expiration date one day after today. Only the
		// date part is compared, not the time.
		Assertions.assertEquals(LocalDate.now().plusDays(1), rl.getExpiration().toLocalDate());
		Assertions.assertEquals(LinkStatus.ACTIVE, rl.getStatus());

		/* Simulate registration by opening the link and providing the credentials*/
		goToUrl(rlUrl);
		$(TextFieldElement.class).onPage().id("username-textfield").setValue(newUserName);
		$(PasswordFieldElement.class).onPage().id("password-textfield").setValue(newUserPassword);
		$(PasswordFieldElement.class).onPage().id("confirm-password-textfield").setValue(newUserPassword);
		$(ButtonElement.class).onPage().id("sign-up-button").click();

		/* Login with the new user and go to the profile view to make sure the group has been added */
		goToLoginView();
		loginWithUsernameAndPassword(newUserName, newUserPassword);
		goToProfile();
		ProfileViewElement profileView = $(ProfileViewElement.class).onPage().first();
		Assertions.assertTrue(profileView.getGroupBadges().contains(group.getName()));

		/* Delete the user and group to clean up*/
		goToFakeview();
		$server.deleteGroup(group.getId());
		// The registered user's id is never returned to the test, so the user is deleted by name.
		$server.deleteUserByUserName(newUserName);
	}

	@BrowserTest
	@DisplayName("Edit a group registration link")
	public void editGroupRegistrationLink() {
		loginAsAdmin();

		/* Add a group and a registration link*/
		GroupDto group = GroupDto.builder().name("Group_editRL").build();
		group.setId($server.createGroup(group));
		GroupRegistrationLinkDto groupRL = GroupRegistrationLinkDto.builder()
				.status(LinkStatus.ACTIVE)
				.group(group)
				.expiration(LocalDateTime.now().plus(Duration.ofDays(1)))
				.build();
		// The returned id is not kept. The link is later found through its group.
		$server.createRegistrationLink(groupRL);
		/* Check if the link has been correctly created with an expiry day in 1 day*/
		Assertions.assertEquals(LocalDate.now().plusDays(1),
				$server.getRegistrationLinkByGroup(group).getExpiration().toLocalDate());

		/* Go to the groups list view and select the created group*/
		goToGroupsList();
		GroupsListViewElement groupsListView = $(GroupsListViewElement.class).onPage().first();
		groupsListView.setIdFilter(group.getId().toString());
		groupsListView.clickFilterButton();
		groupsListView.selectFirstRow();

		/* Change the expiry date to 2 days in the future and save*/
		RegistrationLinkDialogElement linkDialog = groupsListView.openFirstRowGroupRegistrationLinkDialog();
		// Saving in edit mode replaces the expiration and should now land two days after today.
		linkDialog.setLinkExpiryDays("2");
		linkDialog.clickSaveButton();

		/* Assert the expiry date of the link has been updated*/
		goToFakeview();
		Assertions.assertEquals(LocalDate.now().plusDays(2),
				$server.getRegistrationLinkByGroup(group).getExpiration().toLocalDate());

		/* Delete the group (and the link) for cleanup*/
		$server.deleteGroup(group.getId());
	}

	@BrowserTest
	@DisplayName("Delete a group registration link")
	public void deleteGroupRegistrationLink() {
		loginAsAdmin();

		/* Get the message for "link not found" */
		String linkNotFoundText = $server.getTranslationByKey("snaplets.usermanager.createaccount.linkNotFoundTitle");

		/* Add the group and the link*/
		GroupDto group = GroupDto.builder().name("Group_deleteRL").build();
		group.setId($server.createGroup(group));
		GroupRegistrationLinkDto groupRL = GroupRegistrationLinkDto.builder()
				.status(LinkStatus.ACTIVE)
				.group(group)
				.expiration(LocalDateTime.now().plus(Duration.ofDays(1)))
				.build();
		$server.createRegistrationLink(groupRL);

		/* Go to the group list view, filter by the created group and select it */
		goToGroupsList();
		GroupsListViewElement groupsListView = $(GroupsListViewElement.class).onPage().first();
		groupsListView.setIdFilter(group.getId().toString());
		groupsListView.clickFilterButton();
		groupsListView.selectFirstRow();

		/* Cancel deletion of the link*/
		RegistrationLinkDialogElement linkDialog = groupsListView.openFirstRowGroupRegistrationLinkDialog();
		// The URL is captured before deleting so the test can later confirm that it no longer
		// resolves.
		String linkUrl = linkDialog.getRegistrationLink();
		linkDialog.clickDeleteButton();
		// Cancelling the confirmation must keep the link. Deletion is then confirmed with a second
		// click.
		$(DeletionConfirmDialogElement.class).onPage().first().clickCancelButton();

		/* Confirm deletion*/
		linkDialog.clickDeleteButton();
		$(DeletionConfirmDialogElement.class).onPage().first().clickDeleteButton();

		/* Check if the link has been removed by checking the status text of the group*/
		groupsListView = $(GroupsListViewElement.class).onPage().first();
		groupsListView.clickFilterButton();
		// "-" is what the status column shows for a group with no registration link.
		Assertions.assertEquals("-", groupsListView.getFirstRowLinkStatus());

		/* Check that the link is not valid by accessing the registration link url*/
		goToUrl(linkUrl);
		// Opening a deleted link shows a dialog whose header is the "link not found" translation
		// fetched at the start.
		Assertions.assertEquals(
				linkNotFoundText,
				$(ConfirmDialogElement.class)
						.onPage().first()
						.getHeaderText()
		);

		/* Check that there is no link registered for the group*/
		goToFakeview();
		// With no link left, the lookup gives null and not an empty or expired link.
		Assertions.assertNull(
				$server.getRegistrationLinkByGroup(group)
		);

		/* Delete the group for cleanup*/
		$server.deleteGroup(group.getId());
	}

	@BrowserTest
	@DisplayName("Check that a registration link expires")
	public void testRegistrationLinkExpiration() {
		loginAsAdmin();
		String activeRLStatusText = $server.getTranslationByKey(
				"snaplets.usermanager.linkstatus.active");
		String expiredRLStatusText = $server.getTranslationByKey(
				"snaplets.usermanager.linkstatus.expired");

		/* Add a group and a registration link*/
		GroupDto group = GroupDto.builder().name("Group_expirationRL").build();
		group.setId($server.createGroup(group));
		GroupRegistrationLinkDto groupRL = GroupRegistrationLinkDto.builder()
				.status(LinkStatus.ACTIVE)
				.group(group)
				.expiration(LocalDateTime.now().plus(Duration.ofDays(1)))
				.build();
		// The returned id is kept here, unlike in the other link tests, because
		// updateRegistrationLink below is given this same object.
		groupRL.setId($server.createRegistrationLink(groupRL));

		/* Check that the registration link status is active based on the expiration date (1 day from now)*/
		goToGroupsList();
		GroupsListViewElement groupsListView = $(GroupsListViewElement.class).onPage().first();
		groupsListView.setIdFilter(group.getId().toString());
		groupsListView.clickFilterButton();
		Assertions.assertEquals(activeRLStatusText, groupsListView.getFirstRowLinkStatus());

		/* update the registration link to make the expiry date 1 day in the past */
		goToFakeview();
		// Only the expiration moves, one day into the past, and the status stays ACTIVE. This
		// checks that the list derives the status from the date. The update needs the id stored at
		// creation.
		groupRL.setExpiration(LocalDateTime.now().minus(Duration.ofDays(1)));
		$server.updateRegistrationLink(groupRL);

		/* Get the link status now (it should be expired) */
		goToGroupsList();
		groupsListView = $(GroupsListViewElement.class).onPage().first();
		groupsListView.setIdFilter(group.getId().toString());
		groupsListView.clickFilterButton();
		// The row shows expired although the stored status is still ACTIVE, so the status column
		// is worked out from the expiration date and not from the stored status alone.
		Assertions.assertEquals(expiredRLStatusText, groupsListView.getFirstRowLinkStatus());

		/* Delete the group (with the link) for cleanup */
		goToFakeview();
		$server.deleteGroup(group.getId());

	}

	@BrowserTest
	@DisplayName("Test for checking all buttons to create a registration link")
	public void testAllCreateRLButtons() {
		String groupName = "Group_createRLButtons";
		loginAsAdmin();

		goToGroupsList();
		GroupsListViewElement groupsListView = $(GroupsListViewElement.class).onPage().first();

		/* Create a new group and create a link on the success notification*/
		GroupViewElement createGroupView = groupsListView.clickNewGroupButton();
		createGroupView.setGroupName(groupName);
		groupsListView = createGroupView.clickSaveButton();
		// The first button in the success notification after saving a new group opens the link
		// creation dialog.
		$(NotificationElement.class)
				.onPage().first()
				.$(ButtonElement.class).first()
				.click();

		/* Check that the buttons aren't shown on the created link dialog */
		RegistrationLinkDialogElement rlDialog = $(RegistrationLinkDialogElement.class).onPage().first();
		// A link that has not been saved yet offers neither Copy nor Delete.
		Assertions.assertFalse(rlDialog.isCopyButtonPresent());
		Assertions.assertFalse(rlDialog.isDeleteButtonPresent());
		// Closing without saving leaves the group with no link. Every later entry point in this
		// test therefore still opens the dialog in create mode.
		rlDialog.clickCloseButton();

		/* Get the id of the new group*/
		groupsListView.setNameFilter(groupName);
		groupsListView.clickFilterButton();
		// The group was created through the UI, so its id comes from the filtered grid and is used
		// for cleanup.
		Integer groupId = Integer.parseInt(groupsListView.getFirstRowGroupId());

		/* Create a link from the groups list view (using the top button)*/
		groupsListView.selectFirstRow();
		// Opening the dialog from the top button needs the selected row.
		groupsListView.openFirstRowGroupRegistrationLinkDialog();

		/* Check that the buttons aren't shown on the create link dialog */
		rlDialog = $(RegistrationLinkDialogElement.class).onPage().first();
		Assertions.assertFalse(rlDialog.isCopyButtonPresent());
		Assertions.assertFalse(rlDialog.isDeleteButtonPresent());
		rlDialog.clickCloseButton();

		/* Create a link from the groups list view (from the dropdown menu)*/
		groupsListView.clickFirstRowCreateRLMenuItem();

		/* Check that the buttons aren't shown on the created link dialog */
		rlDialog = $(RegistrationLinkDialogElement.class).onPage().first();
		Assertions.assertFalse(rlDialog.isCopyButtonPresent());
		Assertions.assertFalse(rlDialog.isDeleteButtonPresent());
		rlDialog.clickCloseButton();

		/* Create a link from the edit group view */
		GroupViewElement groupView = groupsListView.editFirstRowGroup();
		groupView.clickRegistrationLinkButton();

		/* Check that the buttons aren't shown on the created link dialog */
		rlDialog = $(RegistrationLinkDialogElement.class).onPage().first();
		Assertions.assertFalse(rlDialog.isCopyButtonPresent());
		Assertions.assertFalse(rlDialog.isDeleteButtonPresent());
		rlDialog.clickCloseButton();

		/* Delete the added group*/
		goToFakeview();
		$server.deleteGroup(groupId);
	}

	@BrowserTest
	@DisplayName("Test for checking all buttons to edit a registration link")
	public void testAllEditRLButtons() {
		loginAsAdmin();

		/* Add the group and the link*/
		GroupDto group = GroupDto.builder().name("Group_editRLButtons").build();
		group.setId($server.createGroup(group));
		GroupRegistrationLinkDto groupRL = GroupRegistrationLinkDto.builder()
				.status(LinkStatus.ACTIVE)
				.group(group)
				.expiration(LocalDateTime.now().plus(Duration.ofDays(1)))
				.build();
		// The link is created up front so that every entry point below opens it for editing.
		$server.createRegistrationLink(groupRL);

		/* Go to the group list view, filter by the created group and select it */
		goToGroupsList();
		GroupsListViewElement groupsListView = $(GroupsListViewElement.class).onPage().first();

		groupsListView.setIdFilter(group.getId().toString());
		groupsListView.clickFilterButton();
		groupsListView.selectFirstRow();

		/* Edit the link from the groups list view (using the top button)*/
		groupsListView.openFirstRowGroupRegistrationLinkDialog();

		/* Check that the buttons are shown on the created link dialog */
		RegistrationLinkDialogElement rlDialog = $(RegistrationLinkDialogElement.class).onPage().first();
		// The link already exists here, so the dialog opens in edit mode and shows both Copy and
		// Delete.
		Assertions.assertTrue(rlDialog.isCopyButtonPresent());
		Assertions.assertTrue(rlDialog.isDeleteButtonPresent());
		rlDialog.clickCloseButton();

		/* Edit the link from the groups list view (from the dropdown menu)*/
		groupsListView.clickFirstRowEditRLMenuItem();

		/* Check that the buttons are shown on the created link dialog */
		rlDialog = $(RegistrationLinkDialogElement.class).onPage().first();
		Assertions.assertTrue(rlDialog.isCopyButtonPresent());
		Assertions.assertTrue(rlDialog.isDeleteButtonPresent());
		rlDialog.clickCloseButton();

		/* Edit the link from the edit group view */
		GroupViewElement groupView = groupsListView.editFirstRowGroup();
		groupView.clickRegistrationLinkButton();

		/* Check that the buttons are shown on the created link dialog */
		rlDialog = $(RegistrationLinkDialogElement.class).onPage().first();
		Assertions.assertTrue(rlDialog.isCopyButtonPresent());
		Assertions.assertTrue(rlDialog.isDeleteButtonPresent());
		rlDialog.clickCloseButton();

		/* Delete the added group (with the link)*/
		groupsListView = groupView.clickCancelButton();
		goToFakeview();
		$server.deleteGroup(group.getId());
	}

	@BrowserTest
	@DisplayName("Test for checking all buttons to delete a group")
	public void testAllDeleteGroupButtons() {
		loginAsAdmin();

		/* Create a new group*/
		GroupDto group = GroupDto.builder().name("Group_deleteGroupButtons").build();
		group.setId($server.createGroup(group));

		/* Go to the group list view and select created group*/
		goToGroupsList();
		GroupsListViewElement groupsListView = $(GroupsListViewElement.class).onPage().first();

		groupsListView.setIdFilter(group.getId().toString());
		groupsListView.clickFilterButton();
		groupsListView.selectFirstRow();

		/* Delete group from top button */
		groupsListView.clickDeleteGroupButton();
		// exists() only checks that a confirmation dialog appeared. Cancel keeps the group for the
		// next entry point.
		Assertions.assertTrue($(DeletionConfirmDialogElement.class).exists());
		$(DeletionConfirmDialogElement.class).onPage().first().clickCancelButton();

		/* Delete group from dropdown menu in row*/
		groupsListView.clickFirstRowDeleteMenuItem();
		Assertions.assertTrue($(DeletionConfirmDialogElement.class).exists());
		$(DeletionConfirmDialogElement.class).onPage().first().clickCancelButton();

		/* Delete group from edit group view */
		GroupViewElement groupView = groupsListView.editFirstRowGroup();
		groupView.clickDeleteGroupButton();
		// The last confirmation dialog is left open. Navigating away and deleting through the
		// proxy is the cleanup.
		Assertions.assertTrue($(DeletionConfirmDialogElement.class).exists());

		goToFakeview();
		$server.deleteGroup(group.getId());

	}

	@BrowserTest
	@DisplayName("Test for checking all buttons to edit a group")
	public void testAllEditGroupButtons() {
		loginAsAdmin();

		/* Create a new group*/
		GroupDto group = GroupDto.builder().name("Group_editGroupButtons").build();
		group.setId($server.createGroup(group));

		/* Go to the group list view and select created group*/
		goToGroupsList();
		GroupsListViewElement groupsListView = $(GroupsListViewElement.class).onPage().first();

		groupsListView.setIdFilter(group.getId().toString());
		groupsListView.clickFilterButton();
		groupsListView.selectFirstRow();

		/* Open the edit view from the top button and click cancel*/
		groupsListView.editFirstRowGroup();
		// The edit view must appear. Cancel returns to the list view used next.
		Assertions.assertTrue($(GroupViewElement.class).exists());
		groupsListView = $(GroupViewElement.class).onPage().first().clickCancelButton();

		/* Open the edit view from the dropdown menu in row and click cancel*/
		groupsListView.setIdFilter(group.getId().toString());
		groupsListView.clickFilterButton();
		// The row menu item should open the same edit view as the top button.
		groupsListView.clickFirstRowEditMenuItem();
		Assertions.assertTrue($(GroupViewElement.class).exists());
		$(GroupViewElement.class).onPage().first().clickCancelButton();

		goToFakeview();
		$server.deleteGroup(group.getId());

	}
}
