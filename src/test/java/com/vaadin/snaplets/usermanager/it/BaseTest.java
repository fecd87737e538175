/*
 * Base for browser integration tests: before each test it opens that test class's route on port
 * 8080 of the deployment host. Helpers log in through the login form or go straight to fixed
 * application URLs. The host comes from the HOSTNAME environment variable, which is read again on
 * every navigation, and ChromeDriver is prepared once per test class.
 */
package com.vaadin.snaplets.usermanager.it;

import com.vaadin.flow.component.button.testbench.ButtonElement;
import com.vaadin.flow.component.textfield.testbench.PasswordFieldElement;
import com.vaadin.flow.component.textfield.testbench.TextFieldElement;
import com.vaadin.testbench.BrowserTestBase;

import io.github.bonigarcia.wdm.WebDriverManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.parallel.Execution;
import org.junit.jupiter.api.parallel.ExecutionMode;

/**
 * Runs this class's tests in the same thread, so they run one after another rather than in
 * parallel.
 */
@Execution(ExecutionMode.SAME_THREAD)
public class BaseTest extends BrowserTestBase {

    protected String route;

    protected BaseTest(String route) {
        this.route = route;
    }

    private static String getDeploymentHostname() {
        String hostname = System.getenv("HOSTNAME");

        if (hostname == null || hostname.isEmpty()) {
            return "localhost";
        }

        return hostname;
    }

    @BeforeEach
    public void open() {
        getDriver().get("http://" + getDeploymentHostname() + ":8080/" + this.route);
    }

    @BeforeAll
    public static void clearDriverCache() {
        // Clears WebDriverManager's cached ChromeDriver and then resolves it again, before any
        // test in the class starts.
        WebDriverManager.chromedriver().clearDriverCache().setup();
    }

    protected void loginAsAdmin() {
        loginWithUsernameAndPassword("admin", "admin");
    }

    /**
     * Waits for fields whose name contains username and password and fills them, then clicks the
     * first button on the page, which must be the submit button for the login to happen.
     */
    protected void loginWithUsernameAndPassword(String username, String password) {
        $(TextFieldElement.class).attributeContains("name", "username").waitForFirst().setValue(username);
        $(PasswordFieldElement.class).attributeContains("name", "password").waitForFirst().setValue(password);
        $(ButtonElement.class).first().click();
    }

    protected void goToProfile() {
        getDriver().get("http://" + getDeploymentHostname() + ":8080/um/profile");
    }

    protected void goToUsersList() {
        getDriver().get("http://" + getDeploymentHostname() + ":8080/um/users");
    }

    protected void goToGroupsList() {
        getDriver().get("http://" + getDeploymentHostname() + ":8080/um/groups");
    }

    protected void goToAuthorities() {
        getDriver().get("http://" + getDeploymentHostname() + ":8080/um/roles");
    }

    protected void goToRules() {
        getDriver().get("http://" + getDeploymentHostname() + ":8080/um/access-rules");
    }

    protected void goToViews() {
        getDriver().get("http://" + getDeploymentHostname() + ":8080/um/views");
    }

    protected void goToFakeview() {
        getDriver().get("http://" + getDeploymentHostname() + ":8080/um/fakeview");
    }

    protected void goToLoginView() {
        getDriver().get("http://" + getDeploymentHostname() + ":8080/login");
    }

    protected void goToRuleTestsView() {
        getDriver().get("http://" + getDeploymentHostname() + ":8080/um/testsview");
    }

    /**
     * The code is appended to the path exactly as given, with no encoding.
     */
    protected void goToUserRegistrationLink(String registrationLinkCode) {
        getDriver().get("http://" + getDeploymentHostname() + ":8080/um/users/register/" + registrationLinkCode);
    }

    protected void goToPasswordResetLink(String registrationLinkCode) {
        getDriver().get("http://" + getDeploymentHostname() + ":8080/um/users/password-reset/" + registrationLinkCode);
    }

    /**
     * Uses fullUrl unchanged, so neither HOSTNAME nor the fixed port is applied.
     */
    protected void goToUrl(String fullUrl) {
        getDriver().get(fullUrl);
    }

    protected void goToChangePassword() {
        getDriver().get("http://" + getDeploymentHostname() + ":8080/um/users/password-change");
    }

    protected void refresh() {
        getDriver().navigate().refresh();
    }

}
