/*
 * TestBench page object for the element with id rules-view. It drives the id, type and role
 * filters, the filter and clear buttons, the rules grid and the first row's menu. Cells are read
 * with getCell(row, column) using the index fields, so the values match only while the grid keeps
 * columns 0 to 6 in that order. The first-row readers use row 0 and need a non-empty grid.
 */
package com.vaadin.snaplets.usermanager.element.view;

import com.vaadin.flow.component.button.testbench.ButtonElement;
import com.vaadin.flow.component.combobox.testbench.ComboBoxElement;
import com.vaadin.flow.component.combobox.testbench.MultiSelectComboBoxElement;
import com.vaadin.flow.component.grid.testbench.GridElement;
import com.vaadin.flow.component.html.testbench.SpanElement;
import com.vaadin.flow.component.orderedlayout.testbench.HorizontalLayoutElement;
import com.vaadin.flow.component.textfield.testbench.TextFieldElement;
import com.vaadin.snaplets.usermanager.element.component.BadgeListLayoutElement;
import com.vaadin.testbench.TestBenchElement;
import com.vaadin.testbench.annotations.Attribute;

import java.util.Set;

@Attribute(name = "id", value = "rules-view")
public class RulesViewElement extends TestBenchElement {

    /**
     * Fixed column positions from id at 0 to description at 6, passed as the column argument of
     * getCell.
     */
    private int idColumnIndex = 0;
    private int ruleColumnIndex = 1;
    private int orderColumnIndex = 2;
    private int viewsReachedColumnIndex = 3;
    private int necessaryRolesColumnIndex = 4;
    private int disallowedRolesColumnIndex = 5;
    private int descriptionColumnIndex = 6;

    public void clickNewRuleButton() {
        $(ButtonElement.class).id("new-rule-button").click();
    }

    public void clickFilterButton() {
        $(ButtonElement.class).id("filter-button").click();
    }

    public void clickClearButton() {
        $(ButtonElement.class).id("clear-button").click();
    }

    public void setIdFilter(String id) {
        $(TextFieldElement.class).id("id-textfield").setValue(id);
    }

    public void setTypeFilter(String type) {
        $(ComboBoxElement.class).id("type-combobox").selectByText(type);
    }

    /**
     * For each role, looks up the multi-select combo again and selects that item by text, adding
     * to the current selection. An empty set selects nothing, and a Set gives no fixed order.
     */
    public void setNecessaryFilter(Set<String> necesaryRoles) {
        necesaryRoles.stream().forEach(role -> $(MultiSelectComboBoxElement.class).id("necessary-combobox").selectByText(role));
    }

    public void setDisallowedFilter(Set<String> disallowedRoles) {
        disallowedRoles.stream().forEach(role -> $(MultiSelectComboBoxElement.class).id("disallowed-combobox").selectByText(role));
    }

    /**
     * Removes a single role from the necessary-roles selection, leaving the others selected.
     */
    public void deselectNecessaryFilterByName(String role){
        $(MultiSelectComboBoxElement.class).id("necessary-combobox").deselectByText(role);
    }

    public void deselectDisallowedFilterByName(String role){
        $(MultiSelectComboBoxElement.class).id("disallowed-combobox").deselectByText(role);
    }

    /**
     * Public so tests can read the rules grid directly; it is the first grid inside this element.
     */
    public GridElement getGrid() {
        return $(GridElement.class).first();
    }

    public boolean isGridEmpty(){
        return getGrid().getRowCount() == 0;
    }

    public boolean isGridDisplayed(){
        return getGrid().isDisplayed();
    }

    /**
     * Parses row 0's id cell as an integer, so text "12" gives 12. Non-numeric or empty text
     * throws NumberFormatException.
     */
    public Integer getFirstRowId() {
        return Integer.parseInt(getGrid().getCell(0, idColumnIndex).getText());
    }

    /**
     * The rule type is the first span in the rule cell, shown with a trailing colon, so "Route:"
     * becomes "Route". Empty text would make substring(0, -1) throw.
     */
    public String getFirstRowRuleType() {
        String ruleTypeWithDobleDots =
                getGrid().getCell(0, ruleColumnIndex)
                        .$(SpanElement.class).first().getText();
        // drop the trailing colon
        return ruleTypeWithDobleDots.substring(0, ruleTypeWithDobleDots.length()-1);
    }

    /**
     * The name sits in the first span of the nested horizontal layout, which keeps it apart from
     * the type span that is first in the whole cell.
     */
    public String getFirstRowRuleName() {
        return getGrid().getCell(0, ruleColumnIndex)
                .$(HorizontalLayoutElement.class).first()
                .$(SpanElement.class).first().getText();
    }

    public String getFirstRowOrder() {
        return getGrid().getCell(0, orderColumnIndex).getText();
    }

    public String getFirstRowViewsReached() {
        return getGrid().getCell(0, viewsReachedColumnIndex).getText();
    }

    /**
     * Returns the badge list element itself, found by class inside the cell, so callers can
     * inspect its badges.
     */
    public BadgeListLayoutElement getFirstRowNecessaryRoles() {
        return getGrid().getCell(0, necessaryRolesColumnIndex)
                .$(BadgeListLayoutElement.class).attributeContains("class", "necessary-roles-badge-list").first();
    }

    public BadgeListLayoutElement getFirstRowDisallowedRoles() {
        return getGrid().getCell(0, disallowedRolesColumnIndex)
                .$(BadgeListLayoutElement.class).attributeContains("class", "disallowed-roles-badge-list").first();
    }

    public String getFirstRowDescription (){
        return getGrid().getCell(0, descriptionColumnIndex)
                .getText();
    }

    /**
     * Opens the first row's menu bar, then waits for the page-wide overlay item with class
     * edit-menu-item; the delete variant uses delete-menu-item.
     */
    public void clickEditMenuItemOnFirstRow(){
        $("vaadin-menu-bar-button").first().click();
        $("vaadin-menu-bar-item").onPage().attributeContains("class", "edit-menu-item").waitForFirst().click();
    }

    public void clickDeleteMenuItemOnFirstRow(){
        $("vaadin-menu-bar-button").first().click();
        $("vaadin-menu-bar-item").onPage().attributeContains("class", "delete-menu-item").waitForFirst().click();
    }
}
