/*
 * Browser integration tests for the access-rule screens of the user manager: creating, deleting,
 * editing and filtering rules, and checking that a saved rule lets one user reach a view and keeps
 * another out. Each test logs in as admin and creates its authorities, groups, users or rules
 * through the RPC proxy, keeping the returned ids in the DTOs. It then drives the rules view and
 * its dialogs through TestBench element wrappers. At the end it returns to the fakeview route and
 * deletes everything it created by id. Rule types are compared against labels fetched from the
 * server's translations, so the tests do not depend on the UI language.
 */
package com.vaadin.snaplets.usermanager.it;

import com.flowingcode.vaadin.testbench.rpc.HasRpcSupport;
import com.vaadin.flow.component.orderedlayout.testbench.VerticalLayoutElement;
import com.vaadin.snaplets.usermanager.demo.util.RpcCallables;
import com.vaadin.snaplets.usermanager.element.component.dialog.RuleDeletionConfirmDialogElement;
import com.vaadin.snaplets.usermanager.element.component.dialog.RuleDialogElement;
import com.vaadin.snaplets.usermanager.element.view.RulesViewElement;
import com.vaadin.snaplets.usermanager.model.AccessRuleDto;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;
import com.vaadin.snaplets.usermanager.model.GroupDto;
import com.vaadin.snaplets.usermanager.model.RuleType;
import com.vaadin.snaplets.usermanager.model.UserDto;
import com.vaadin.snaplets.usermanager.model.ViewSecurityDto;
import com.vaadin.testbench.BrowserTest;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;

public class RulesIT extends BaseTest implements HasRpcSupport {

    /**
     * Proxy built by HasRpcSupport from the RpcCallables interface, so each method call is run by
     * the application under test. All setup and cleanup data goes through it, so the tests never
     * depend on data created through the UI by another test.
     */
    RpcCallables $server = (RpcCallables) this.createCallableProxy(RpcCallables.class);

    /**
     * Passes the fakeview route to BaseTest; the cleanup blocks navigate back to this same route
     * before issuing their deletion calls.
     */
    protected RulesIT() {
        super("um/fakeview");
    }

    @BrowserTest
    @DisplayName("Create a rule with everything")
    public void testCreateNewRuleWithEverything(){
        // This text is typed into the dialog and later compared with the grid's description
        // column, so the two must match exactly.
        String description = "This is a description for a rule";

        loginAsAdmin();

        // The rule-type column shows a translated label, so the expected text is looked up by key
        // on the server rather than hard-coded.
        String ruleTypeSimple = $server.getTranslationByKey("snaplets.usermanager.rulesview.SIMPLE");

        // The id is left null so the server assigns one; createAuthority returns it, and it is
        // stored back below because cleanup deletes by id.
        AuthorityDto allowedAuthority = AuthorityDto.builder().id(null)
                .name("TestCreateNewRule-Allowed").build();
        AuthorityDto disallowedAuthority = AuthorityDto.builder().id(null)
                .name("TestCreateNewRule-Disallowed").build();

        allowedAuthority.setId($server.createAuthority(allowedAuthority));
        disallowedAuthority.setId($server.createAuthority(disallowedAuthority));

        goToRules();

        RulesViewElement rulesView = $(RulesViewElement.class).first();
        rulesView.clickNewRuleButton();

        RuleDialogElement ruleDialog = $(RuleDialogElement.class).first();
        // The order field is set next, so the advanced section is opened first.
        ruleDialog.openAdvancedOptions();

        ruleDialog.setOrder(1);
        // Views are chosen by their visible label, which combines the view name with its path in
        // parentheses.
        ruleDialog.setSpecificViews(Set.of("RuleTestsView (um/testsview)"));
        ruleDialog.setNecessaryRoles(Set.of(allowedAuthority.getName()));
        ruleDialog.setDisallowedRoles(Set.of(disallowedAuthority.getName()));
        ruleDialog.setDescription(description);

        // Nothing is created here through the RPC proxy: the rule is created only through the
        // dialog, so its id must be read back from the grid.
        ruleDialog.clickSaveButton();

        /*
        Assert the rule is now in the rules grid and delete it
         */
        rulesView = $(RulesViewElement.class).first();
        // Taking the first row right after saving assumes the new rule is listed first; filtering
        // by that id then pins the grid to it, so every following getFirstRow call reads this
        // rule.
        Integer ruleId = rulesView.getFirstRowId();
        rulesView.setIdFilter(String.valueOf(ruleId));
        rulesView.clickFilterButton();

        // The order was set to 1 in the dialog, and views reached is "1" because exactly one
        // specific view was selected.
        Assertions.assertEquals("1", rulesView.getFirstRowOrder());
        Assertions.assertEquals(ruleTypeSimple, rulesView.getFirstRowRuleType());
        Assertions.assertEquals("RuleTestsView", rulesView.getFirstRowRuleName());
        Assertions.assertEquals("1", rulesView.getFirstRowViewsReached());

        List<String> allowedRoles = rulesView.getFirstRowNecessaryRoles().getBadgesText();
        List<String> disallowedRoles = rulesView.getFirstRowDisallowedRoles().getBadgesText();

        // Roles appear as badges, so the check is membership in the badge texts and not equality
        // with a single string.
        Assertions.assertTrue(!allowedRoles.isEmpty() && allowedRoles.contains(allowedAuthority.getName()));
        Assertions.assertTrue(!disallowedRoles.isEmpty() && disallowedRoles.contains(disallowedAuthority.getName()));

        Assertions.assertEquals(description, rulesView.getFirstRowDescription());

        //Cleanup
        goToFakeview();
        // The rule is deleted before its authorities, since the rule still refers to both of them.
        $server.deleteAccessRule(ruleId);
        $server.deleteAuthority(allowedAuthority.getId());
        $server.deleteAuthority(disallowedAuthority.getId());
    }

    @BrowserTest
    @DisplayName("Delete a rule")
    public void testDeleteRule(){
        loginAsAdmin();

        String ruleTypeSimple = $server.getTranslationByKey("snaplets.usermanager.rulesview.SIMPLE");

        // This rule gets a necessary role but no disallowed roles, which is what the empty
        // disallowed badge list below checks.
        AuthorityDto authority = AuthorityDto.builder().id(null).name("TestDeleteRule-Allowed").build();
        authority.setId($server.createAuthority(authority));


        ViewSecurityDto view = ViewSecurityDto.builder().viewPath("um/testsview")
                .viewName("RuleTestsView").build();

        // No type is set on the builder, yet the confirm dialog is expected to show the SIMPLE
        // label, so a rule created without a type is expected to be shown as SIMPLE.
        AccessRuleDto rule = AccessRuleDto.builder()
                .necessaryAuthorities(Set.of(authority))
                .specificViews(Set.of(view)).build();

        // The authority passed inside the rule already carries its server id from the earlier
        // createAuthority call.
        rule.setId($server.createAccessRule(rule));

        goToRules();

        RulesViewElement rulesView = $(RulesViewElement.class).first();
        // Filtering by the new id makes the first row this rule, so the delete menu item acts on
        // it and not on other data.
        rulesView.setIdFilter(String.valueOf(rule.getId()));
        rulesView.clickFilterButton();

        rulesView.clickDeleteMenuItemOnFirstRow();

        RuleDeletionConfirmDialogElement ruleDeletionConfirmDialog = $(RuleDeletionConfirmDialogElement.class).first();
        // Cancelling first checks that the dialog can be dismissed without deleting; the row must
        // still be there for the second delete click to work.
        ruleDeletionConfirmDialog.clickCancelButton();

        rulesView.clickDeleteMenuItemOnFirstRow();

        ruleDeletionConfirmDialog = $(RuleDeletionConfirmDialogElement.class).first();

        // The dialog shows the id as text, so the Integer id is turned into a String for the
        // comparison.
        Assertions.assertEquals(String.valueOf(rule.getId()), ruleDeletionConfirmDialog.getRuleId());
        Assertions.assertEquals(ruleTypeSimple, ruleDeletionConfirmDialog.getRuleType());
        Assertions.assertTrue(ruleDeletionConfirmDialog
                .getNecessaryRolesBadgeList().getBadgesText().contains(authority.getName()));
        Assertions.assertTrue(ruleDeletionConfirmDialog
                .getDisallowedRolesBadgeList().hasNoBadges());

        ruleDeletionConfirmDialog.clickDeleteButton();

        // The id filter is still set, so filtering again after deletion should match no row.
        rulesView.clickFilterButton();

        // Either result counts as success: the view may hide the grid when nothing matches, or
        // show it with no rows.
        Assertions.assertTrue(!rulesView.isGridDisplayed() || rulesView.isGridEmpty());

        //Cleanup
        goToFakeview();
        $server.deleteAuthority(authority.getId());
    }

    @BrowserTest
    @DisplayName("Edit a rule")
    public void testEditRule(){
        loginAsAdmin();

        // Two roles let the test swap one for the other: role 1 starts as necessary, and the saved
        // edit moves it to disallowed with role 2 as necessary.
        AuthorityDto authority1 = AuthorityDto.builder().id(null).name("TestEditRule-Role1").build();
        authority1.setId($server.createAuthority(authority1));
        AuthorityDto authority2 = AuthorityDto.builder().id(null).name("TestEditRule-Role2").build();
        authority2.setId($server.createAuthority(authority2));

        ViewSecurityDto view = ViewSecurityDto.builder().viewPath("um/testsview").viewName("RuleTestsView").build();

        AccessRuleDto rule = AccessRuleDto.builder().necessaryAuthorities(Set.of(authority1))
                .specificViews(Set.of(view)).build();

        rule.setId($server.createAccessRule(rule));

        goToRules();

        //Select the rule with id filter
        RulesViewElement rulesView = $(RulesViewElement.class).first();
        rulesView.setIdFilter(String.valueOf(rule.getId()));
        rulesView.clickFilterButton();

        //Make some modifications, but cancel
        rulesView.clickEditMenuItemOnFirstRow();

        RuleDialogElement ruleDialog = $(RuleDialogElement.class).first();

        // These changes reverse every selection the rule has, so if cancel leaked any of them, the
        // checks after reopening would fail.
        ruleDialog.deselectSpecificViewByName("RuleTestsView (um/testsview)");
        ruleDialog.deselectNecessaryRolesByName(authority1.getName());
        ruleDialog.setNecessaryRoles(Set.of(authority2.getName()));
        ruleDialog.setDisallowedRoles(Set.of(authority1.getName()));
        ruleDialog.clickCancelButton();

        //Reopen the dialog and check that nothing has changed
        $(RulesViewElement.class).first().clickEditMenuItemOnFirstRow();

        ruleDialog = $(RuleDialogElement.class).first();

        // After cancel the dialog must show the stored values: the original view and role 1
        // selected, and no disallowed roles.
        Assertions.assertTrue(ruleDialog.getSpecificViewsSelected().contains("RuleTestsView (um/testsview)"));
        Assertions.assertTrue(ruleDialog.getNecessaryRolesSelected().contains(authority1.getName()));
        Assertions.assertTrue(ruleDialog.getDisallowedRolesSelected().isEmpty());

        //Make some modifications and save, then check data directly in the grid
        ruleDialog.deselectNecessaryRolesByName(authority1.getName());
        ruleDialog.setNecessaryRoles(Set.of(authority2.getName()));
        ruleDialog.setDisallowedRoles(Set.of(authority1.getName()));
        ruleDialog.clickSaveButton();

        rulesView = $(RulesViewElement.class).first();
        // Filtering again refreshes the grid from the saved data while keeping the id filter, so
        // the first row is still the edited rule.
        rulesView.clickFilterButton();

        List<String> allowedRoles = rulesView.getFirstRowNecessaryRoles().getBadgesText();
        List<String> disallowedRoles = rulesView.getFirstRowDisallowedRoles().getBadgesText();
        Assertions.assertTrue(!allowedRoles.isEmpty() && allowedRoles.contains(authority2.getName()));
        Assertions.assertTrue(!disallowedRoles.isEmpty() && disallowedRoles.contains(authority1.getName()));

        //Cleanup
        goToFakeview();
        $server.deleteAccessRule(rule.getId());
        $server.deleteAuthority(authority1.getId());
        $server.deleteAuthority(authority2.getId());
    }

    @BrowserTest
    @DisplayName("Filter rules by necessary roles")
    public void testFilterRulesByNecessaryRoles(){
        loginAsAdmin();

        // Role names carry the test name so these filters match only the rules this test creates.
        AuthorityDto role1 = AuthorityDto.builder().id(null).name("TestFilterNecessary-Role1").build();
        role1.setId($server.createAuthority(role1));
        AuthorityDto role2 = AuthorityDto.builder().id(null).name("TestFilterNecessary-Role2").build();
        role2.setId($server.createAuthority(role2));

        ViewSecurityDto view = ViewSecurityDto.builder().viewPath("um/testsview").viewName("RuleTestsView").build();

        AccessRuleDto ruleWithRole1 = AccessRuleDto.builder().necessaryAuthorities(Set.of(role1))
                .specificViews(Set.of(view)).build();
        AccessRuleDto ruleWithRole2 = AccessRuleDto.builder().necessaryAuthorities(Set.of(role2))
                .specificViews(Set.of(view)).build();
        // With rules for role 1, role 2 and both, the grid counts below can tell "has this role"
        // apart from "has every selected role".
        AccessRuleDto ruleWithRole1And2 = AccessRuleDto.builder().necessaryAuthorities(Set.of(role1,role2))
                        .specificViews(Set.of(view)).build();

        ruleWithRole1.setId($server.createAccessRule(ruleWithRole1));
        ruleWithRole2.setId($server.createAccessRule(ruleWithRole2));
        ruleWithRole1And2.setId($server.createAccessRule(ruleWithRole1And2));

        goToRules();

        RulesViewElement rulesView = $(RulesViewElement.class).first();
        rulesView.setNecessaryFilter(Set.of(role1.getName()));
        rulesView.clickFilterButton();

        // Role 1 alone matches the role 1 rule and the rule with both roles, giving 2 rows.
        Assertions.assertEquals(2, rulesView.getGrid().getRowCount());

        // The count of 1 that follows only adds up if this call adds role 2 to the selection
        // instead of replacing it: with role 1 and role 2 both selected, only the rule with both
        // roles matches.
        rulesView.setNecessaryFilter(Set.of(role2.getName()));
        rulesView.clickFilterButton();

        Assertions.assertEquals(1, rulesView.getGrid().getRowCount());

        // Removing role 1 leaves role 2 alone, which matches the role 2 rule and the rule with
        // both roles, giving 2 rows again.
        rulesView.deselectNecessaryFilterByName(role1.getName());
        rulesView.clickFilterButton();

        Assertions.assertEquals(2, rulesView.getGrid().getRowCount());

        //Cleanup
        goToFakeview();
        $server.deleteAccessRule(ruleWithRole1.getId());
        $server.deleteAccessRule(ruleWithRole2.getId());
        $server.deleteAccessRule(ruleWithRole1And2.getId());
        $server.deleteAuthority(role1.getId());
        $server.deleteAuthority(role2.getId());
    }

    @BrowserTest
    @DisplayName("Filter rules by disallowed roles")
    public void testFilterRulesByDisallowedRoles(){
        loginAsAdmin();

        AuthorityDto role1 = AuthorityDto.builder().id(null).name("TestFilterDisallowed-Role1").build();
        role1.setId($server.createAuthority(role1));
        AuthorityDto role2 = AuthorityDto.builder().id(null).name("TestFilterDisallowed-Role2").build();
        role2.setId($server.createAuthority(role2));

        ViewSecurityDto view = ViewSecurityDto.builder().viewPath("um/testsview").viewName("RuleTestsView").build();

        // The builder method really is spelled disalowedAuthorities; these rules fill the
        // disallowed side only, so the necessary filter plays no part here.
        AccessRuleDto ruleWithRole1 = AccessRuleDto.builder().disalowedAuthorities(Set.of(role1))
                .specificViews(Set.of(view)).build();
        AccessRuleDto ruleWithRole2 = AccessRuleDto.builder().disalowedAuthorities(Set.of(role2))
                .specificViews(Set.of(view)).build();
        AccessRuleDto ruleWithRole1And2 = AccessRuleDto.builder().disalowedAuthorities(Set.of(role1,role2))
                .specificViews(Set.of(view)).build();

        ruleWithRole1.setId($server.createAccessRule(ruleWithRole1));
        ruleWithRole2.setId($server.createAccessRule(ruleWithRole2));
        ruleWithRole1And2.setId($server.createAccessRule(ruleWithRole1And2));

        goToRules();

        RulesViewElement rulesView = $(RulesViewElement.class).first();
        // The counts follow the same pattern as the necessary-role test: 2 rows for role 1, 1 row
        // once role 2 is added, and 2 rows after role 1 is deselected.
        rulesView.setDisallowedFilter(Set.of(role1.getName()));
        rulesView.clickFilterButton();

        Assertions.assertEquals(2, rulesView.getGrid().getRowCount());

        rulesView.setDisallowedFilter(Set.of(role2.getName()));
        rulesView.clickFilterButton();

        Assertions.assertEquals(1, rulesView.getGrid().getRowCount());

        rulesView.deselectDisallowedFilterByName(role1.getName());
        rulesView.clickFilterButton();

        Assertions.assertEquals(2, rulesView.getGrid().getRowCount());

        //Cleanup
        goToFakeview();
        $server.deleteAccessRule(ruleWithRole1.getId());
        $server.deleteAccessRule(ruleWithRole2.getId());
        $server.deleteAccessRule(ruleWithRole1And2.getId());
        $server.deleteAuthority(role1.getId());
        $server.deleteAuthority(role2.getId());
    }

    @BrowserTest
    @DisplayName("Filter rules by type")
    public void testFilterRulesByType(){
        loginAsAdmin();

        // One translated label per RuleType value, since the type filter is set by its visible
        // text.
        String ruleTypeSimple = $server.getTranslationByKey("snaplets.usermanager.rulesview.SIMPLE");
        String ruleTypeRegex = $server.getTranslationByKey("snaplets.usermanager.rulesview.REGEX");
        String ruleTypeStartsWith = $server.getTranslationByKey("snaplets.usermanager.rulesview.STARTS_WITH");
        String ruleTypeEndsWith = $server.getTranslationByKey("snaplets.usermanager.rulesview.ENDS_WITH");
        String ruleTypeContains = $server.getTranslationByKey("snaplets.usermanager.rulesview.CONTAINS");

        AuthorityDto role = AuthorityDto.builder().id(null).name("TestFilterByType-Role").build();
        role.setId($server.createAuthority(role));

        ViewSecurityDto view = ViewSecurityDto.builder().viewPath("um/testsview").viewName("RuleTestsView").build();

        // Only the SIMPLE rule names a specific view; the other four give a pattern in
        // urlRegexPattern together with their type.
        AccessRuleDto ruleSimple = AccessRuleDto.builder().necessaryAuthorities(Set.of(role))
                .specificViews(Set.of(view)).type(RuleType.SIMPLE).build();
        AccessRuleDto ruleRegex = AccessRuleDto.builder().necessaryAuthorities(Set.of(role))
                .urlRegexPattern(".*tests.*").type(RuleType.REGEX).build();
        AccessRuleDto ruleStartsWith = AccessRuleDto.builder().necessaryAuthorities(Set.of(role))
                .urlRegexPattern("tests").type(RuleType.STARTS_WITH).build();
        AccessRuleDto ruleEndsWith = AccessRuleDto.builder().necessaryAuthorities(Set.of(role))
                .urlRegexPattern("view").type(RuleType.ENDS_WITH).build();
        AccessRuleDto ruleContains = AccessRuleDto.builder().necessaryAuthorities(Set.of(role))
                .urlRegexPattern("stsvi").type(RuleType.CONTAINS).build();

        // One rule of each type is created, so each type filter below expects exactly one row; any
        // other rule of the same type in the data would break these counts.
        ruleSimple.setId($server.createAccessRule(ruleSimple));
        ruleRegex.setId($server.createAccessRule(ruleRegex));
        ruleStartsWith.setId($server.createAccessRule(ruleStartsWith));
        ruleEndsWith.setId($server.createAccessRule(ruleEndsWith));
        ruleContains.setId($server.createAccessRule(ruleContains));

        goToRules();

        RulesViewElement rulesView = $(RulesViewElement.class).first();
        // Each setTypeFilter call is followed by clickFilterButton, because the grid is only
        // refreshed when the filter button is clicked.
        rulesView.setTypeFilter(ruleTypeSimple);
        rulesView.clickFilterButton();

        Assertions.assertEquals(1, rulesView.getGrid().getRowCount());

        rulesView.setTypeFilter(ruleTypeRegex);
        rulesView.clickFilterButton();

        Assertions.assertEquals(1, rulesView.getGrid().getRowCount());

        rulesView.setTypeFilter(ruleTypeContains);
        rulesView.clickFilterButton();

        Assertions.assertEquals(1, rulesView.getGrid().getRowCount());

        rulesView.setTypeFilter(ruleTypeEndsWith);
        rulesView.clickFilterButton();

        Assertions.assertEquals(1, rulesView.getGrid().getRowCount());

        rulesView.setTypeFilter(ruleTypeStartsWith);
        rulesView.clickFilterButton();

        Assertions.assertEquals(1, rulesView.getGrid().getRowCount());

        //Cleanup
        goToFakeview();
        $server.deleteAccessRule(ruleSimple.getId());
        $server.deleteAccessRule(ruleRegex.getId());
        $server.deleteAccessRule(ruleStartsWith.getId());
        $server.deleteAccessRule(ruleEndsWith.getId());
        $server.deleteAccessRule(ruleContains.getId());
        $server.deleteAuthority(role.getId());
    }

    @BrowserTest
    @DisplayName("Rule restrict access to users with roles")
    public void testRestrictionToUsers(){
        loginAsAdmin();

        // Unlike the earlier tests, the id is not set to null here; the server's returned id is
        // stored the same way.
        AuthorityDto allowedAuthority = AuthorityDto.builder().name("ALLOWED_RuleRestrictUsers").build();
        allowedAuthority.setId($server.createAuthority(allowedAuthority));
        AuthorityDto disallowedAuthority = AuthorityDto.builder().name("DISALLOWED_RuleRestrictUsers").build();
        disallowedAuthority.setId($server.createAuthority(disallowedAuthority));

        //Both users share this password; encodedPassword holds its hash
        String usersPassword = "userIT1";
        // The user is enabled and holds only the allowed role, which is the rule's necessary role.
        UserDto userAllowed = UserDto.builder().username("allowedUser_RuleRestrictUsers").enabled(true)
                .encodedPassword("$2a$12$bBADniByyLL1.w945ZKnk.6.dLYRVBszwtOtp47m9Iexr4Vp1dmR6")
                .userAuthorities(Set.of(allowedAuthority)).build();
        userAllowed.setId($server.createUser(userAllowed));
        // This user holds only the role the rule disallows, so it lacks the necessary role as
        // well.
        UserDto userDisallowed = UserDto.builder().username("disallowedUser_RuleRestrictUsers").enabled(true)
                .encodedPassword("$2a$12$bBADniByyLL1.w945ZKnk.6.dLYRVBszwtOtp47m9Iexr4Vp1dmR6")
                .userAuthorities(Set.of(disallowedAuthority)).build();
        userDisallowed.setId($server.createUser(userDisallowed));

        goToRules();

        RulesViewElement rulesView = $(RulesViewElement.class).first();
        rulesView.clickNewRuleButton();

        RuleDialogElement ruleDialog = $(RuleDialogElement.class).first();
        ruleDialog.openAdvancedOptions();

        // The dialog steps match the create test, so the rule guards RuleTestsView with one
        // necessary and one disallowed role.
        ruleDialog.setOrder(1);
        ruleDialog.setSpecificViews(Set.of("RuleTestsView (um/testsview)"));
        ruleDialog.setNecessaryRoles(Set.of(allowedAuthority.getName()));
        ruleDialog.setDisallowedRoles(Set.of(disallowedAuthority.getName()));

        ruleDialog.clickSaveButton();

        rulesView = $(RulesViewElement.class).first();
        // As in the create test, the rule id is read from the first row after saving; it is needed
        // only for cleanup.
        Integer ruleId = rulesView.getFirstRowId();

        //The allowed user reaches the view, the disallowed one does not
        goToLoginView();
        loginWithUsernameAndPassword(userAllowed.getUsername(), usersPassword);
        goToRuleTestsView();

        // A VerticalLayout on the page is taken as the sign that RuleTestsView was rendered; when
        // access is denied, none is expected.
        Assertions.assertTrue($(VerticalLayoutElement.class).onPage().exists());

        goToLoginView();
        loginWithUsernameAndPassword(userDisallowed.getUsername(), usersPassword);
        goToRuleTestsView();

        // The disallowed user follows the same navigation, so the only difference between the two
        // checks is the roles the user holds.
        Assertions.assertFalse($(VerticalLayoutElement.class).onPage().exists());

        //Cleanup
        goToFakeview();
        $server.deleteUser(userAllowed.getId());
        $server.deleteUser(userDisallowed.getId());
        $server.deleteAuthority(allowedAuthority.getId());
        $server.deleteAuthority(disallowedAuthority.getId());
        // Users are removed first, then authorities, and the rule last.
        $server.deleteAccessRule(ruleId);
    }

    @BrowserTest
    @DisplayName("Rule restrict access to users from groups with roles")
    public void testRestrictionToGroups(){
        loginAsAdmin();

        AuthorityDto allowedAuthority = AuthorityDto.builder().name("ALLOWED_RuleRestrictGroups").build();
        allowedAuthority.setId($server.createAuthority(allowedAuthority));
        AuthorityDto disallowedAuthority = AuthorityDto.builder().name("DISALLOWED_RuleRestrictGroups").build();
        disallowedAuthority.setId($server.createAuthority(disallowedAuthority));

        // Here the roles reach users only through group membership; the users below are given
        // groups and no direct authorities.
        GroupDto groupAllowed = GroupDto.builder().name("GroupAllowed_RuleRestrictGroups")
                .authorities(Set.of(allowedAuthority)).build();
        groupAllowed.setId($server.createGroup(groupAllowed));
        GroupDto groupDisallowed = GroupDto.builder().name("GroupDisallowed_RuleRestrictGroups")
                .authorities(Set.of(disallowedAuthority)).build();
        groupDisallowed.setId($server.createGroup(groupDisallowed));

        //Both users share this password; encodedPassword holds its hash
        String usersPassword = "userIT1";
        // User 1 belongs to the allowed group and user 2 to the disallowed group, so any
        // difference in access comes from the roles inherited from the group.
        UserDto user1 = UserDto.builder().username("allowedUser_RuleRestrictGroups").enabled(true)
                .encodedPassword("$2a$12$bBADniByyLL1.w945ZKnk.6.dLYRVBszwtOtp47m9Iexr4Vp1dmR6")
                .groups(Set.of(groupAllowed)).build();
        user1.setId($server.createUser(user1));
        UserDto user2 = UserDto.builder().username("disallowedUser_RuleRestrictGroups").enabled(true)
                .encodedPassword("$2a$12$bBADniByyLL1.w945ZKnk.6.dLYRVBszwtOtp47m9Iexr4Vp1dmR6")
                .groups(Set.of(groupDisallowed)).build();
        user2.setId($server.createUser(user2));

        goToRules();

        RulesViewElement rulesView = $(RulesViewElement.class).first();
        rulesView.clickNewRuleButton();

        RuleDialogElement ruleDialog = $(RuleDialogElement.class).first();
        ruleDialog.openAdvancedOptions();

        ruleDialog.setOrder(1);
        ruleDialog.setSpecificViews(Set.of("RuleTestsView (um/testsview)"));
        ruleDialog.setNecessaryRoles(Set.of(allowedAuthority.getName()));
        ruleDialog.setDisallowedRoles(Set.of(disallowedAuthority.getName()));

        ruleDialog.clickSaveButton();

        rulesView = $(RulesViewElement.class).first();
        // The id is kept so the rule created in the dialog can be deleted at the end.
        Integer ruleId = rulesView.getFirstRowId();

        //The user of the allowed group reaches the view, the other one does not
        goToLoginView();
        loginWithUsernameAndPassword(user1.getUsername(), usersPassword);
        goToRuleTestsView();

        // Seeing the page proves that a role inherited through the group counts as the rule's
        // necessary role.
        Assertions.assertTrue($(VerticalLayoutElement.class).onPage().exists());

        goToLoginView();
        loginWithUsernameAndPassword(user2.getUsername(), usersPassword);
        goToRuleTestsView();

        // Being blocked here shows that the rule is applied to roles that come from a group.
        Assertions.assertFalse($(VerticalLayoutElement.class).onPage().exists());

        //Cleanup
        goToFakeview();
        // The users are deleted before their groups, and the groups after the authorities they
        // hold; the rule created through the dialog is deleted last.
        $server.deleteUser(user1.getId());
        $server.deleteUser(user2.getId());
        $server.deleteAuthority(allowedAuthority.getId());
        $server.deleteAuthority(disallowedAuthority.getId());
        $server.deleteGroup(groupAllowed.getId());
        $server.deleteGroup(groupDisallowed.getId());
        $server.deleteAccessRule(ruleId);
    }


}
