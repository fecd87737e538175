/*
 * Extends the deletion confirm dialog for users. It reads the username field and returns the
 * availability, assigned roles and assigned groups badge lists, each found by id in the inherited
 * overlay. Each list is a BadgeListLayoutElement, whose getBadgesText or hasNoBadges then reads
 * the badges.
 */
package com.vaadin.snaplets.usermanager.element.component.dialog;

import com.vaadin.flow.component.textfield.testbench.TextFieldElement;
import com.vaadin.snaplets.usermanager.element.component.BadgeListLayoutElement;

public class UserDeletionConfirmDialogElement extends DeletionConfirmDialogElement {

    public String getUsername() {
        return getOverlay().$(TextFieldElement.class)
                .id("username-textfield-dc-dialog").getValue();
    }

    public BadgeListLayoutElement getAvailabilityBadgeList() {
        return getOverlay().$(BadgeListLayoutElement.class)
                .id("avaibility-badge-list-dc-dialog");
    }

    public BadgeListLayoutElement getAssignedRolesBadgeList() {
        return getOverlay().$(BadgeListLayoutElement.class)
                .id("assigned-roles-badge-list-dc-dialog");
    }

    public BadgeListLayoutElement getAssignedGroupsBadgeList() {
        return getOverlay().$(BadgeListLayoutElement.class)
                .id("assigned-groups-badge-list-dc-dialog");
    }

}
