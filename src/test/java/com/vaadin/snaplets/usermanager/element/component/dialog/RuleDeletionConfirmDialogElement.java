/*
 * Extends the deletion confirm dialog for rules. It reads the rule id and rule type text fields
 * and returns the necessary and disallowed roles badge lists, each found by id in the inherited
 * overlay. The lists come back as BadgeListLayoutElement, so tests can read their badge texts or
 * check that they are empty.
 */
package com.vaadin.snaplets.usermanager.element.component.dialog;

import com.vaadin.flow.component.textfield.testbench.TextFieldElement;
import com.vaadin.snaplets.usermanager.element.component.BadgeListLayoutElement;

public class RuleDeletionConfirmDialogElement extends DeletionConfirmDialogElement{

    public String getRuleId() {
        return getOverlay().$(TextFieldElement.class)
                .id("rule-id-textfield-dc-dialog").getValue();
    }

    public String getRuleType() {
        return getOverlay().$(TextFieldElement.class)
                .id("rule-type-textfield-dc-dialog").getValue();
    }

    public BadgeListLayoutElement getNecessaryRolesBadgeList() {
        return getOverlay().$(BadgeListLayoutElement.class)
                .id("necessary-roles-badge-list-dc-dialog");
    }

    public BadgeListLayoutElement getDisallowedRolesBadgeList() {
        return getOverlay().$(BadgeListLayoutElement.class)
                .id("disallowed-roles-badge-list-dc-dialog");
    }
}
