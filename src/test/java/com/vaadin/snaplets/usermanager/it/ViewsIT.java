/*
 * Browser integration tests check the user manager's views page against data from the running
 * application. Each test logs in as admin. A proxy on the RpcCallables interface reads server
 * state and creates or deletes authorities and access rules directly on the server. The tests then
 * drive the page through ViewsViewElement and RuleDialogElement and compare what the page shows
 * with the DTOs they built. The rule tests create their entities first, then open the views page
 * and select a row. They move to the fake view before deleting the entities by id.
 */
package com.vaadin.snaplets.usermanager.it;

import com.flowingcode.vaadin.testbench.rpc.HasRpcSupport;
import com.vaadin.snaplets.usermanager.demo.util.RpcCallables;
import com.vaadin.snaplets.usermanager.element.component.dialog.RuleDialogElement;
import com.vaadin.snaplets.usermanager.element.view.ViewsViewElement;
import com.vaadin.snaplets.usermanager.model.AccessRuleDto;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;
import com.vaadin.snaplets.usermanager.model.ViewSecurityDto;
import com.vaadin.testbench.BrowserTest;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import org.junit.jupiter.api.DisplayName;

public class ViewsIT extends BaseTest implements HasRpcSupport {

    /**
     * Proxy from HasRpcSupport whose calls run in the application under test; create calls return
     * the new entity's id.
     */
    RpcCallables $server = createCallableProxy(RpcCallables.class);

    protected ViewsIT() {
        // Passes the fake view route to BaseTest; goToFakeview later navigates there.
        super("um/fakeview");
    }

    @BrowserTest
    @DisplayName("Check Grid has all views and their paths")
    public void testGridHasAllViews() {
        loginAsAdmin();

        // The server's list of views is read before navigating, so the grid is compared against
        // what the application itself detects.
        ArrayList<ViewSecurityDto> views = $server.getCurrentViews();

        goToViews();

        ViewsViewElement viewsView = $(ViewsViewElement.class).onPage().first();
        Map<String, String> view_url = viewsView.getViewsAndURLsFromGrid();

        // Check if each detected view in the application is in the view grid within umanager
        assertTrue(views.stream().allMatch(v -> view_url.containsKey(v.getViewName()) && view_url.get(v.getViewName()).equals(v.getViewPath())));

    }

    @BrowserTest
    @DisplayName("Check grid shows rules applied to a view")
    public void testGridShowsAppliedRules() {
        loginAsAdmin();
        // Create test entities
            String ruleText = $server.getTranslationByKey("snaplets.usermanager.rulesview.rule").replace("{0}", "");
            AuthorityDto allowedAuthority = AuthorityDto.builder().name("AL_gridShowsRules").build();
            // The returned id is stored on the DTO because cleanup deletes by id.
            allowedAuthority.setId($server.createAuthority(allowedAuthority));

            // Names carry a per-test suffix so the two tests' authorities stay distinct.
            AuthorityDto disallowedAuthority = AuthorityDto.builder().name("DIS_gridShowsRules").build();
            disallowedAuthority.setId($server.createAuthority(disallowedAuthority));

            // This name and path must match the row that selectRuleTestsViewRow picks and the
            // label checked in the rule dialog.
            ViewSecurityDto view = ViewSecurityDto.builder().viewName("RuleTestsView").viewPath("um/testsview").build();
            AccessRuleDto rule = AccessRuleDto.builder()
                    .necessaryAuthorities(Set.of(allowedAuthority))
                    .disalowedAuthorities(Set.of(disallowedAuthority))
                    .specificViews(Set.of(view))
                    .build();
            // The rule id is needed both to build the edit button text and to delete the rule
            // afterwards.
            rule.setId($server.createAccessRule(rule));

            // Select view that was set up with rules
            goToViews();
            ViewsViewElement viewsView = $(ViewsViewElement.class).onPage().first();
            viewsView.selectRuleTestsViewRow();

            // Check if the view has the name of the required and disallowed roles in the correct cells
            assertTrue(viewsView.getNecessaryRoles().getBadgesText().contains(allowedAuthority.getName()));
            assertTrue(viewsView.getDisalowedRoles().getBadgesText().contains(disallowedAuthority.getName()));

            // Check if the view has the correct text in its button so that it opens the associated rule
            assertTrue(viewsView.getEditRulesButtonsText().contains(ruleText + String.valueOf(rule.getId())));

            // Delete test entities
            goToFakeview();
            $server.deleteAuthority(allowedAuthority.getId());
            $server.deleteAuthority(disallowedAuthority.getId());
            $server.deleteAccessRule(rule.getId());
    }

    @BrowserTest
    @DisplayName("Click button to edit rule in views grid")
    public void clickEditRuleButton(){
        loginAsAdmin();
            // Create test entities
            String editRuleTitle = $server.getTranslationByKey("snaplets.usermanager.rulesview.edittitle").replace("{0}", "");
            String ruleText = $server.getTranslationByKey("snaplets.usermanager.rulesview.rule").replace("{0}", "");
            AuthorityDto allowedAuthority = AuthorityDto.builder().name("AL_editRuleBtn").build();
            allowedAuthority.setId($server.createAuthority(allowedAuthority));

            AuthorityDto disallowedAuthority = AuthorityDto.builder().name("DIS_editRuleBtn").build();
            disallowedAuthority.setId($server.createAuthority(disallowedAuthority));

            ViewSecurityDto view = ViewSecurityDto.builder().viewName("RuleTestsView").viewPath("um/testsview").build();
            AccessRuleDto rule = AccessRuleDto.builder()
                    .necessaryAuthorities(Set.of(allowedAuthority))
                    .disalowedAuthorities(Set.of(disallowedAuthority))
                    .specificViews(Set.of(view))
                    .description("Descprition_ editRuleBtn")
                    .build();
            rule.setId($server.createAccessRule(rule));

            // Select view that was set up with rules
            goToViews();
            ViewsViewElement viewsView = $(ViewsViewElement.class).onPage().first();
            viewsView.selectRuleTestsViewRow();

            // Click rule button within the row
            viewsView.clickEditRuleButton(ruleText + String.valueOf(rule.getId()));

                // Check the data in the rule dialog and confirm it corresponds via a getter
                assertTrue($(RuleDialogElement.class).onPage().exists());
                RuleDialogElement ruleDialog = $(RuleDialogElement.class).onPage().first();
                assertEquals(editRuleTitle + rule.getId(), ruleDialog.getTitle());
                // Compares ordered lists; each set holds one authority, so each list has one name
                // and the order is fixed.
                assertEquals(rule.getNecessaryAuthorities().stream().map(auth -> auth.getName()).toList(), ruleDialog.getNecessaryRolesSelected());
                assertEquals( rule.getDisalowedAuthorities().stream().map(auth -> auth.getName()).toList(), ruleDialog.getDisallowedRolesSelected());
                assertEquals(rule.getDescription(), ruleDialog.getDescription());
                // The dialog lists a specific view as its name followed by its path in
                // parentheses.
                assertEquals("RuleTestsView (um/testsview)", ruleDialog.getSpecificViewsSelected().get(0) );
                
                // Delete test entities
                goToFakeview();
                $server.deleteAuthority(allowedAuthority.getId());
                $server.deleteAuthority(disallowedAuthority.getId());
                $server.deleteAccessRule(rule.getId());
    }
}
