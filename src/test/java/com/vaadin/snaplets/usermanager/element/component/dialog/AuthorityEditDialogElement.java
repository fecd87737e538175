/*
 * Page object for the dialog with id edit-authority-dialog. It sets the new authority name, clicks
 * save, delete or cancel, and reads the badge counts. Elements are looked up by id directly under
 * the dialog element rather than through an overlay.
 */
package com.vaadin.snaplets.usermanager.element.component.dialog;

import com.vaadin.flow.component.button.testbench.ButtonElement;
import com.vaadin.flow.component.dialog.testbench.DialogElement;
import com.vaadin.flow.component.html.testbench.SpanElement;
import com.vaadin.flow.component.textfield.testbench.TextFieldElement;
import com.vaadin.testbench.annotations.Attribute;

@Attribute(name = "id", value = "edit-authority-dialog")
public class AuthorityEditDialogElement extends DialogElement {

    public void setAuthorityName(String name) {
        $(TextFieldElement.class).id("new-authority-name-textfield")
                .setValue(name);
    }

    public void clickSaveButton() {
        $(ButtonElement.class).id("save-authority-button").click();
    }

    public void clickDeleteButton() {
        $(ButtonElement.class).id("delete-authority-button").click();
    }

    public void clickCancelButton() {
        $(ButtonElement.class).id("cancel-edit-button").click();
    }

    public boolean isDeleteButtonVisible() {
        return $(ButtonElement.class).id("delete-authority-button").isDisplayed();
    }

    /**
     * The users text comes from the first span whose theme contains badge, and the groups text
     * from the last such span. Both therefore depend on badge order, and with a single badge both
     * return the same text.
     */
    public String getNumOfUsersBadgeText() {
        return $(SpanElement.class)
                .attributeContains("theme", "badge").first().getText();
    }

    public Object getNumOfGroupsBadgeText() {
        return $(SpanElement.class)
                .attributeContains("theme", "badge").last().getText();
    }
}
