/*
 * Adds to the generic deletion confirm dialog the readers for an authority's name and for the
 * badge lists of its related users and related groups. Each is looked up by id inside the overlay
 * inherited from DeletionConfirmDialogElement.
 */
package com.vaadin.snaplets.usermanager.element.component.dialog;

import com.vaadin.flow.component.textfield.testbench.TextFieldElement;
import com.vaadin.snaplets.usermanager.element.component.BadgeListLayoutElement;

public class AuthDeletionConfirmDialogElement extends DeletionConfirmDialogElement {

    public String getAuthName() {
        return getOverlay().$(TextFieldElement.class)
                .id("authname-textfield-dc-dialog").getValue();
    }

    public BadgeListLayoutElement getRelatedUsersBadgeList() {
        return getOverlay().$(BadgeListLayoutElement.class)
                .id("related-users-badge-list-dc-dialog");
    }

    public BadgeListLayoutElement getRelatedGroupsRolesBadgeList() {
        return getOverlay().$(BadgeListLayoutElement.class)
                .id("related-groups-badge-list-dc-dialog");
    }
}
