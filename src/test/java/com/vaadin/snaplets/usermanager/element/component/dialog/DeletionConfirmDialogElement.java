/*
 * Base page object for deletion confirm dialogs. It clicks the confirm or cancel button and hands
 * subclasses the overlay in which they look up their own fields.
 */
package com.vaadin.snaplets.usermanager.element.component.dialog;

import com.vaadin.flow.component.button.testbench.ButtonElement;
import com.vaadin.flow.component.confirmdialog.testbench.ConfirmDialogElement;
import com.vaadin.testbench.TestBenchElement;

public class DeletionConfirmDialogElement extends ConfirmDialogElement {

    public void clickDeleteButton() {
        getOverlay().$(ButtonElement.class).id("confirm-button-dc-dialog").click();
    }

    public void clickCancelButton() {
        getOverlay().$(ButtonElement.class).id("cancel-button-dc-dialog").click();
    }

    /**
     * Follows the JavaScript property path $.dialog.$.overlay from this element to reach the
     * overlay that holds the content.
     */
    protected TestBenchElement getOverlay() {
        return getPropertyElement("$", "dialog", "$", "overlay");
    }
}
