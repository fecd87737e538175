/*
 * TestBench page object for the layout with id group-view, used to create or edit a group. It sets
 * the name and assigns roles and users through two twin-column grids. Save and cancel return the
 * groups list view so a test can go on from there.
 */
package com.vaadin.snaplets.usermanager.element.view;

import com.vaadin.flow.component.button.testbench.ButtonElement;
import com.vaadin.flow.component.textfield.testbench.TextFieldElement;
import com.vaadin.snaplets.usermanager.element.component.TwinColGridElement;
import com.vaadin.testbench.TestBenchElement;
import com.vaadin.testbench.annotations.Attribute;
import com.vaadin.testbench.elementsbase.Element;

import java.util.Set;

@Element("vaadin-vertical-layout")
@Attribute(name = "id", value = "group-view")
public class GroupViewElement extends TestBenchElement {

    public void setGroupName(String name) {
        $(TextFieldElement.class).id("group-name-textfield").setValue(name);
    }

    /**
     * The list view is searched with onPage because it is not inside this element.
     */
    public GroupsListViewElement clickSaveButton() {
        $(ButtonElement.class).id("save-group-button").click();
        return $(GroupsListViewElement.class).onPage().first();
    }

    public GroupsListViewElement clickCancelButton() {
        $(ButtonElement.class).id("cancel-button").click();
        return $(GroupsListViewElement.class).onPage().first();
    }

    public void clickRegistrationLinkButton() {
        $(ButtonElement.class).id("registration-link-button").click();
    }

    public void clickDeleteGroupButton() {
        $(ButtonElement.class).id("delete-group-button").click();
    }

    /**
     * Roles go through the first TwinColGridElement on the form and users through the last. If the
     * form held only one twin grid, both methods would act on it. The given names are selected on
     * the available side and then moved right.
     */
    public void addRole(Set<String> roles) {
        TwinColGridElement usersTwinColGrid = $(TwinColGridElement.class)
                .first();
        usersTwinColGrid.selectFromAvailableByName(roles);
        usersTwinColGrid.clickMoveToRight();
    }

    public void addUser(Set<String> userNames) {
        TwinColGridElement usersTwinColGrid = $(TwinColGridElement.class)
                .last();
        usersTwinColGrid.selectFromAvailableByName(userNames);
        usersTwinColGrid.clickMoveToRight();
    }
}
