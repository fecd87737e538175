/*
 * Page object for the dialog with id registration-link-dialog. It reads the username and the
 * generated link, gets and sets the link expiry days, and clicks close, save, delete or copy. It
 * can also report whether the delete and copy buttons exist. Every lookup goes through the overlay
 * reached via the $.overlay property.
 */
package com.vaadin.snaplets.usermanager.element.component.dialog;

import com.vaadin.flow.component.button.testbench.ButtonElement;
import com.vaadin.flow.component.dialog.testbench.DialogElement;
import com.vaadin.flow.component.textfield.testbench.IntegerFieldElement;
import com.vaadin.flow.component.textfield.testbench.TextFieldElement;
import com.vaadin.testbench.TestBenchElement;
import com.vaadin.testbench.annotations.Attribute;

import org.openqa.selenium.NoSuchElementException;

@Attribute(name = "id", value = "registration-link-dialog")
public class RegistrationLinkDialogElement extends DialogElement {

    public String getUsername() {
        return getOverlay().$(TextFieldElement.class)
                .id("username-textfield-rl-dialog").getValue();
    }

    /**
     * The days are returned and passed as strings because the integer field's value is handled as
     * text. For example, a test enters seven days with setLinkExpiryDays("7").
     */
    public String getLinkExpiryDays() {
        return getOverlay().$(IntegerFieldElement.class)
                .id("link-expiry-days-rl-dialog").getValue();
    }

    public void setLinkExpiryDays(String days) {
        getOverlay().$(IntegerFieldElement.class)
                .id("link-expiry-days-rl-dialog").setValue(days);;
    }

    public String getRegistrationLink() {
        return getOverlay().$(TextFieldElement.class)
                .id("link-textfield-rl-dialog").getValue();
    }

    public void clickCloseButton() {
        getOverlay().$(ButtonElement.class).id("cancel-button-rl-dialog").click();
    }

    public void clickSaveButton() {
        getOverlay().$(ButtonElement.class).id("save-button-rl-dialog").click();
    }

    public void clickDeleteButton() {
        getOverlay().$(ButtonElement.class).id("delete-button-rl-dialog").click();
    }

    public void clickCopyButton() {
        getOverlay().$(ButtonElement.class).id("copy-button-rl-dialog").click();
    }

    /**
     * Presence is tested by the lookup alone. When no button with that id is in the overlay, id
     * throws NoSuchElementException, which becomes false. Any other exception still propagates.
     */
    public boolean isDeleteButtonPresent() {
        try {
            getOverlay().$(ButtonElement.class).id("delete-button-rl-dialog");
            return true;
        } catch (NoSuchElementException nse) {
            return false;
        }
    }

    /**
     * Applies the same lookup-and-catch check as isDeleteButtonPresent, but for the copy button.
     */
    public boolean isCopyButtonPresent() {
        try {
            getOverlay().$(ButtonElement.class).id("copy-button-rl-dialog");
            return true;
        } catch (NoSuchElementException nse) {
            return false;
        }
    }

    private TestBenchElement getOverlay() {
        return getPropertyElement("$", "overlay");
    }

}
