/*
 * TestBench page object for the layout with id groups-list-view. It drives the name, id and
 * link-status filters, the grid, and the per-row buttons and menu items. Column getters use fixed
 * positions 0 to 3, and first-row getters read row 0 in those columns, so they need a non-empty
 * grid. Actions that open another screen or dialog return the matching element, found from the
 * page root.
 */
package com.vaadin.snaplets.usermanager.element.view;

import com.vaadin.flow.component.button.testbench.ButtonElement;
import com.vaadin.flow.component.combobox.testbench.ComboBoxElement;
import com.vaadin.flow.component.grid.testbench.GridColumnElement;
import com.vaadin.flow.component.grid.testbench.GridElement;
import com.vaadin.flow.component.grid.testbench.GridTRElement;
import com.vaadin.flow.component.textfield.testbench.TextFieldElement;
import com.vaadin.snaplets.usermanager.element.component.dialog.RegistrationLinkDialogElement;
import com.vaadin.testbench.TestBenchElement;
import com.vaadin.testbench.annotations.Attribute;
import com.vaadin.testbench.elementsbase.Element;

import java.util.ArrayList;
import java.util.List;

@Element("vaadin-vertical-layout")
@Attribute(name = "id", value = "groups-list-view")
public class GroupsListViewElement extends TestBenchElement {

    /**
     * Clicking new group leads to the group form, which is then looked up page-wide and returned.
     */
    public GroupViewElement clickNewGroupButton() {
        $(ButtonElement.class).id("new-group-button").click();
        return $(GroupViewElement.class).onPage().first();
    }

    public void setNameFilter(String name) {
        $(TextFieldElement.class).id("group-name-filter-textfield")
                .setValue(name);
    }

    public void setIdFilter(String id) {
        $(TextFieldElement.class).id("group-id-filter-textfield").setValue(id);
    }

    /**
     * The link-status filter is a combo box despite its id, so the status is chosen by its visible
     * item text.
     */
    public void setRLStatusFilter(String status) {
        $(ComboBoxElement.class).id("group-linkstatus-filter-textfield")
                .selectByText(status);
    }

    public void clickFilterButton() {
        $(ButtonElement.class).id("groups-filter-button").click();
    }

    /**
     * Edit buttons carry the class edit-group-button, one per row, and first() takes the topmost
     * match, i.e. the first rendered row.
     */
    public GroupViewElement editFirstRowGroup() {
        $(ButtonElement.class).attributeContains("class", "edit-group-button")
                .first().click();

        return $(GroupViewElement.class).onPage().first();
    }

    /**
     * The dialog is searched from the page root because it does not render inside this layout.
     */
    public RegistrationLinkDialogElement openFirstRowGroupRegistrationLinkDialog() {
        $(ButtonElement.class)
                .attributeContains("class", "registration-link-button").first()
                .click();
        return $(RegistrationLinkDialogElement.class).onPage().first();
    }

    /**
     * Collects rows by index from 0 up to the row count, re-reading the count on each pass. For
     * three rows it fetches rows 0, 1 and 2, and an empty grid yields an empty list.
     */
    public List<GridTRElement> getGridRows() {
        List<GridTRElement> allRows = new ArrayList<>();
        GridElement alGrid = getGrid();
        for (int i = 0; i < alGrid.getRowCount(); i++) {
            allRows.add(alGrid.getRow(i));
        }
        return allRows;
    }

    /**
     * Clicks the first element with class delete-group-button, which belongs to the top row.
     */
    public void clickDeleteGroupButton() {
        $(ButtonElement.class)
                .attributeContains("class", "delete-group-button").first()
                .click();
    }

    /**
     * Positions 0 to 3 follow the grid's column order; the first-row getters below depend on them.
     */
    public GridColumnElement getGroupIdColumn() {
        return getGrid().getAllColumns().get(0);
    }

    public GridColumnElement getGroupNameColumn() {
        return getGrid().getAllColumns().get(1);
    }

    public GridColumnElement getUsersNumColumn() {
        return getGrid().getAllColumns().get(2);
    }

    public GridColumnElement getLinkStatusColumn() {
        return getGrid().getAllColumns().get(3);
    }

    public boolean isGridDisplayed() {
        return getGrid().isDisplayed();
    }

    /**
     * Only the first grid inside this layout is used.
     */
    private GridElement getGrid() {
        return $(GridElement.class).first();
    }

    /**
     * Row 0 must exist; call after data is loaded and a filter has left at least one row.
     */
    public String getFirstRowGroupId() {
        return getGrid().getRow(0).getCell(getGroupIdColumn()).getText();
    }

    public String getFirstRowGroupName() {
        return getGrid().getRow(0).getCell(getGroupNameColumn()).getText();
    }

    public String getFirstRowNumOfUsers() {
        return getGrid().getRow(0).getCell(getUsersNumColumn()).getText();
    }

    public String getFirstRowLinkStatus() {
        return getGrid().getRow(0).getCell(getLinkStatusColumn()).getText();
    }

    /**
     * Selects row 0 through the grid's own selection.
     */
    public void selectFirstRow() {
        getGrid().getRow(0).select();
    }

    /**
     * Opens the first row's menu bar, then waits for the overlay item with the given class to
     * appear page-wide before clicking it. The other menu-item methods differ only in that class.
     */
    public void clickFirstRowCreateRLMenuItem() {
        $("vaadin-menu-bar-button").first().click();
        $("vaadin-menu-bar-item").onPage()
                .attributeContains("class", "create-rl-menu-item").waitForFirst()
                .click();
    }

    public void clickFirstRowEditRLMenuItem() {
        $("vaadin-menu-bar-button").first().click();
        $("vaadin-menu-bar-item").onPage()
                .attributeContains("class", "edit-rl-menu-item").waitForFirst()
                .click();
    }


    public void clickFirstRowDeleteMenuItem() {
        $("vaadin-menu-bar-button").first().click();
        $("vaadin-menu-bar-item").onPage()
                .attributeContains("class", "delete-group-menu-item")
                .waitForFirst().click();
    }

    public void clickFirstRowEditMenuItem() {
        $("vaadin-menu-bar-button").first().click();
        $("vaadin-menu-bar-item").onPage()
                .attributeContains("class", "edit-group-menu-item").waitForFirst()
                .click();
    }

}
