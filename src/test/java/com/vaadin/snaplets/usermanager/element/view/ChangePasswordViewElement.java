/*
 * TestBench page object for the element with id change-password-view. It fills the current, new
 * and repeat password fields, clicks save, and reports whether the buttons and the two
 * new-password fields are enabled.
 */
package com.vaadin.snaplets.usermanager.element.view;

import com.vaadin.flow.component.button.testbench.ButtonElement;
import com.vaadin.flow.component.textfield.testbench.PasswordFieldElement;
import com.vaadin.testbench.TestBenchElement;
import com.vaadin.testbench.annotations.Attribute;

@Attribute(name = "id", value = "change-password-view")
public class ChangePasswordViewElement extends TestBenchElement {
    public void setCurrentPassword(String password) {
        $(PasswordFieldElement.class).id("password-textfield")
                .setValue(password);
    }

    public void setNewPassword(String password) {
        $(PasswordFieldElement.class).id("new-password-textfield")
                .setValue(password);
    }

    /**
     * Focuses the field, sets the value, then dispatches blur so the field loses focus as a user
     * would. Any check that runs on blur, such as comparing the two new passwords, fires only
     * because of that last step.
     */
    public void setRepeatPassword(String password) {
        PasswordFieldElement repeatPasswordField = $(
                PasswordFieldElement.class)
                .id("repeat-password-textfield");
        repeatPasswordField.focus();
        repeatPasswordField.setValue(password);
        repeatPasswordField.dispatchEvent("blur");
    }

    public void clickSaveButton() {
        $(ButtonElement.class).id("save-button").click();
    }

    /**
     * Each status getter looks the component up again by id, so it returns the state at the moment
     * of the call.
     */
    public boolean getCancelButtonEnabledStatus(){
        return $(ButtonElement.class).id("cancel-button").isEnabled();
    }

    public boolean getSaveButtonEnabledStatus(){
        return $(ButtonElement.class).id("save-button").isEnabled();
    }

    public boolean getNewPasswordEnabledStatus(){
        return $(PasswordFieldElement.class).id("new-password-textfield").isEnabled();
    }

    public boolean getRepeatPasswordEnabledStatus(){
        return $(PasswordFieldElement.class).id("repeat-password-textfield").isEnabled();
    }

}
