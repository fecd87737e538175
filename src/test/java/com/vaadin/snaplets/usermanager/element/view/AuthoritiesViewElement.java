/*
 * TestBench page object for the layout with id authorities-view, driving its role name filter,
 * filter and new-role buttons, grid and per-row menu bar. Column getters pick grid columns by
 * fixed position 0 to 4, and the first-row getters read row 0's cell in that column. They
 * therefore depend on the grid's column order and need at least one row. Menu actions click the
 * first menu bar button in the view, then wait for an overlay item found from the page root by CSS
 * class.
 */
package com.vaadin.snaplets.usermanager.element.view;

import com.vaadin.flow.component.button.testbench.ButtonElement;
import com.vaadin.flow.component.grid.testbench.GridColumnElement;
import com.vaadin.flow.component.grid.testbench.GridElement;
import com.vaadin.flow.component.textfield.testbench.TextFieldElement;
import com.vaadin.testbench.TestBenchElement;
import com.vaadin.testbench.annotations.Attribute;
import com.vaadin.testbench.elementsbase.Element;

/**
 * TestBench matches this class only to a vaadin-vertical-layout whose id attribute is
 * authorities-view when it is queried with $(AuthoritiesViewElement.class).
 */
@Element("vaadin-vertical-layout")
@Attribute(name = "id", value = "authorities-view")
public class AuthoritiesViewElement extends TestBenchElement {

    public void clickFilterButton() {
        $(ButtonElement.class).id("filter-button").click();
    }

    public void setRoleNameFilter(String name) {
        $(TextFieldElement.class).id("role-name-filter-textfield")
                .setValue(name);
    }

    public void clickNewRoleButton() {
        $(ButtonElement.class).id("new-role-button").click();
    }

    /**
     * Index 0 is the column that getFirstRowAuthId reads; moving columns in the grid shifts what
     * every index-based getter returns.
     */
    public GridColumnElement getGroupIdColumn() {
        return getGrid().getAllColumns().get(0);
    }

    public GridColumnElement getAuthNameColumn() {
        return getGrid().getAllColumns().get(1);
    }

    public GridColumnElement getNumOfUsersColumn() {
        return getGrid().getAllColumns().get(2);
    }

    public GridColumnElement getNumOfGroupsColumn() {
        return getGrid().getAllColumns().get(3);
    }

    public GridColumnElement getLinkStatusColumn() {
        return getGrid().getAllColumns().get(4);
    }

    /**
     * Takes the first grid inside this layout, so any later grid in the view is never reached by
     * these helpers.
     */
    private GridElement getGrid() {
        return $(GridElement.class).first();
    }

    /**
     * Reads row 0, so it assumes the grid has at least one loaded row; use isGridEmpty first when
     * that is not certain.
     */
    public String getFirstRowAuthId() {
        return getGrid().getRow(0).getCell(getGroupIdColumn()).getText();
    }

    public String getFirstRowAuthName() {
        return getGrid().getRow(0).getCell(getAuthNameColumn()).getText();
    }

    public String getFirstRowNumOfUsers() {
        return getGrid().getRow(0).getCell(getNumOfUsersColumn()).getText();
    }

    public String getFirstRowNumOfGroups() {
        return getGrid().getRow(0).getCell(getNumOfGroupsColumn()).getText();
    }

    public String getFirstRowLinkStatus() {
        return getGrid().getRow(0).getCell(getLinkStatusColumn()).getText();
    }

    /**
     * The menu bar button is searched inside this view and first() picks the top row's menu. The
     * item is searched with onPage because the dropdown overlay is not a child of this layout, and
     * waitForFirst waits until it appears after the click.
     */
    public void clickFirstRowDeleteMenuItem() {
        $("vaadin-menu-bar-button").first().click();
        $("vaadin-menu-bar-item").onPage()
                .attributeContains("class", "delete-role-menu-item")
                .waitForFirst().click();
    }

    public void clickFirstRowEditMenuItem() {
        $("vaadin-menu-bar-button").first().click();
        $("vaadin-menu-bar-item").onPage()
                .attributeContains("class", "edit-role-menu-item").waitForFirst()
                .click();
    }

    public void clickFirstRowCreateRLMenuItem() {
        $("vaadin-menu-bar-button").first().click();
        $("vaadin-menu-bar-item").onPage()
                .attributeContains("class", "create-link-menu-item").waitForFirst()
                .click();
    }

    public void clickFirstRowEditRLMenuItem() {
        $("vaadin-menu-bar-button").first().click();
        $("vaadin-menu-bar-item").onPage()
                .attributeContains("class", "edit-link-menu-item").waitForFirst()
                .click();
    }

    /**
     * Compares the grid's row count with zero, so it is true when a filter matches nothing.
     */
    public boolean isGridEmpty() {
        return getGrid().getRowCount() == 0;
    }
}
