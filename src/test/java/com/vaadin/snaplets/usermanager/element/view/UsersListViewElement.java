/*
 * Page object for the users list view in browser tests: it wraps the grid, the row action buttons,
 * the per-row menu, the filter fields and the user-limit progress bar, so tests can drive the view
 * and read its state. The grid getters share one scheme: each looks up the first grid inside this
 * element again, reads the cell at a fixed column index, and returns its text or parses it as an
 * integer. The action and menu methods only click, so a test must first put the view in the state
 * they expect.
 */
package com.vaadin.snaplets.usermanager.element.view;

import com.vaadin.flow.component.button.testbench.ButtonElement;
import com.vaadin.flow.component.combobox.testbench.ComboBoxElement;
import com.vaadin.flow.component.grid.testbench.GridElement;
import com.vaadin.flow.component.grid.testbench.GridTRElement;
import com.vaadin.flow.component.html.testbench.DivElement;
import com.vaadin.flow.component.progressbar.testbench.ProgressBarElement;
import com.vaadin.flow.component.textfield.testbench.TextFieldElement;
import com.vaadin.testbench.TestBenchElement;
import com.vaadin.testbench.annotations.Attribute;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets $(UsersListViewElement.class) match only the component whose id is users-list-view, so
 * every lookup below is scoped to that view unless it calls onPage().
 */
@Attribute(name = "id", value = "users-list-view")
public class UsersListViewElement extends TestBenchElement {

    /**
     * Fixed column positions read by the cell getters; no method here reads index 3, and none
     * changes these values.
     */
    private int idColumnIndex = 0;
    private int usernameColumnIndex = 1;
    private int availabilityColumnIndex = 2;
    private int registrationLinkStatusColumnIndex = 4;

    public void clickNewUserButton() {
        $(ButtonElement.class).id("new-user-button").click();
    }

    public GridElement getGrid() {
        return $(GridElement.class).first();
    }

    /**
     * Builds the list by index from 0 up to the grid's row count, calling getRowCount again on
     * each pass; an empty grid yields an empty list.
     */
    public List<GridTRElement> getGridRows() {
        List<GridTRElement> allRows = new ArrayList<>();
        GridElement scGrid = getGrid();
        for (int i = 0; i < scGrid.getRowCount(); i++) {
            allRows.add(scGrid.getRow(i));
        }
        return allRows;
    }

    public void selectFirstRow() {
        getGrid().getRow(0).select();
    }

    public String getFirstRowUsername() {
        return getGrid().getCell(0, usernameColumnIndex).getText();
    }

    public List<String> getUsernames() {
        List<String> usernames = new ArrayList<>();
        GridElement grid = getGrid();
        for (int i = 0; i < grid.getRowCount(); i++) {
            usernames.add(grid.getCell(i, usernameColumnIndex).getText());
        }
        return usernames;
    }

    /**
     * Integer.parseInt throws NumberFormatException when the cell is blank or not numeric, so this
     * never returns null.
     */
    public Integer getFirstRowId() {
        return Integer.parseInt(getGrid().getCell(0, idColumnIndex).getText());
    }

    /**
     * Walks the rows the same way getUsernames does but parses each id, so id cells reading 7 and
     * 12 give [7, 12].
     */
    public List<Integer> getIds() {
        List<Integer> ids = new ArrayList<>();
        GridElement grid = getGrid();
        for (int i = 0; i < grid.getRowCount(); i++) {
            ids.add(Integer.parseInt(grid.getCell(i, idColumnIndex).getText()));
        }
        return ids;
    }

    public String getFirstRowAvailability() {
        return getGrid().getCell(0, availabilityColumnIndex).getText();
    }

    public List<String> getAvailabilities() {
        List<String> availabilities = new ArrayList<>();
        GridElement grid = getGrid();
        for (int i = 0; i < grid.getRowCount(); i++) {
            availabilities.add(grid.getCell(i, availabilityColumnIndex).getText());
        }
        return availabilities;
    }

    public String getFirstRowRegistrationLinkStatus() {
        return getGrid().getCell(0, registrationLinkStatusColumnIndex).getText();
    }

    public List<String> getRegistrationLinkStatuses() {
        List<String> statuses = new ArrayList<>();
        GridElement grid = getGrid();
        for (int i = 0; i < grid.getRowCount(); i++) {
            statuses.add(grid.getCell(i, registrationLinkStatusColumnIndex).getText());
        }
        return statuses;
    }

    /**
     * Clicks the first button in this view whose class contains delete-button, after waiting for
     * one to appear; the lookup names no row, so the wanted row's button must be the first match.
     */
    public void clickDeleteButtonInSelectedRow() {
        $(ButtonElement.class).attributeContains("class", "delete-button")
                .waitForFirst().click();
    }

    public void clickLinkButtonOnSelectedRow() {
        $(ButtonElement.class).attributeContains("class", "link-button")
                .waitForFirst().click();
    }

    public void switchUserAvailabilityInSelectedRow() {
        $(ButtonElement.class).attributeContains("class", "enable-disable-button")
                .waitForFirst().click();
    }

    public void clickEditButtonOnSelectedRow() {
        $(ButtonElement.class).attributeContains("class", "edit-button")
                .waitForFirst().click();
    }

    public void setUsernameFilter(String username) {
        $(TextFieldElement.class).id("username-textfield").setValue(username);
    }

    /**
     * Clicks the combo box to open it, then picks the Enabled or Disabled item by its visible
     * text; each step looks the combo box up again by its id.
     */
    public void setAvailabilityFilter(boolean enable) {
        $(ComboBoxElement.class).id("availability-combobox").click();
        if (enable) {
            $(ComboBoxElement.class).id("availability-combobox").selectByText("Enabled");
        } else {
            $(ComboBoxElement.class).id("availability-combobox").selectByText("Disabled");
        }
    }

    /**
     * status is passed through as the item's visible text.
     */
    public void setRegistrationLinkStatusFilter(String status) {
        $(ComboBoxElement.class).id("link-status-combobox").selectByText(status);
    }

    public void clickFilterButton() {
        $(ButtonElement.class).id("filter-button").click();
    }

    public void clickClearButton() {
        $(ButtonElement.class).id("clear-button").click();
    }

    /**
     * Opens the first menu-bar button in the view, then waits for the edit item; items are
     * searched from the page root with onPage(), so items placed outside this view's element are
     * still found.
     */
    public void clickEditMenuItemOnFirstRow() {
        $("vaadin-menu-bar-button").first().click();
        $("vaadin-menu-bar-item").onPage().attributeContains("class", "edit-menu-item")
                .waitForFirst().click();
    }

    public void clickLinkMenuItemOnFirstRow() {
        $("vaadin-menu-bar-button").first().click();
        $("vaadin-menu-bar-item").onPage().attributeContains("class", "link-menu-item")
                .waitForFirst().click();
    }

    public void clickDisableMenuItemOnFirstRow() {
        $("vaadin-menu-bar-button").first().click();
        $("vaadin-menu-bar-item").onPage().attributeContains("class", "disable-menu-item")
                .waitForFirst().click();
    }

    public void clickDeleteMenuItemOnFirstRow() {
        $("vaadin-menu-bar-button").first().click();
        $("vaadin-menu-bar-item").onPage().attributeContains("class", "delete-menu-item")
                .waitForFirst().click();
    }

    /**
     * Looked up from the page root, so the bar is found even outside this view element; its
     * current value comes back as a Double.
     */
    public Double getLimitedUsersBarValue() {
        return $(ProgressBarElement.class).onPage().id("limited-users-progress-bar").getValue();
    }

    public Boolean isNewUserButtonEnabled() {
        return $(ButtonElement.class).id("new-user-button").isEnabled();
    }

    public String getPregressBarLabel() {
        return $(DivElement.class).id("users-left-div").getText();
    }

}
