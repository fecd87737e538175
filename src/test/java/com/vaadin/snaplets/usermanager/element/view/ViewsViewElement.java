/*
 * Page object for the views screen: it reads a grid of view names and URLs, selects a row by view
 * name, and drives the rule panel's role badge lists and edit-rule buttons.
 */
package com.vaadin.snaplets.usermanager.element.view;

import com.vaadin.flow.component.button.testbench.ButtonElement;
import com.vaadin.flow.component.grid.testbench.GridElement;
import com.vaadin.snaplets.usermanager.element.component.BadgeListLayoutElement;
import com.vaadin.testbench.TestBenchElement;
import com.vaadin.testbench.annotations.Attribute;
import com.vaadin.testbench.elementsbase.Element;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Element("vaadin-vertical-layout")
@Attribute(name = "id", value = "views-view")
public class ViewsViewElement extends TestBenchElement {

    /**
     * Maps column 0 text to column 1 text for every row; when two rows share a name, the later
     * row's URL replaces the earlier one.
     */
    public Map<String, String> getViewsAndURLsFromGrid() {
        Map<String, String> view_url = new HashMap<>();
        GridElement grid = getGrid();
        for (int i = 0; i < grid.getRowCount(); i++) {
            view_url.put(grid.getCell(i, 0).getText(), grid.getCell(i, 1).getText());
        }
        return view_url;
    }

    /**
     * Selects only the first row whose column 0 text equals RuleTestsView exactly, then stops;
     * when no row matches, nothing is selected and no error is raised.
     */
    public void selectRuleTestsViewRow() {
        GridElement grid = getGrid();
        for (int i = 0; i < grid.getRowCount(); i++) {
            if (grid.getCell(i, 0).getText().equals("RuleTestsView")) {
                grid.getRow(i).select();
                return;
            }
        }
    }

    private GridElement getGrid() {
        return $(GridElement.class).first();
    }

    // Grab the elements in the rules panel
    public BadgeListLayoutElement getNecessaryRoles() {
        return $(BadgeListLayoutElement.class).onPage().first();
    }

    /**
     * Takes the last badge list on the page while getNecessaryRoles takes the first, so both
     * depend on DOM order; with a single list both return the same element.
     */
    public BadgeListLayoutElement getDisalowedRoles() {
        return $(BadgeListLayoutElement.class).onPage().last();
    }

    public List<String> getEditRulesButtonsText() {
        return $(ButtonElement.class).attributeContains("class", "edit-rule-button").all()
                .stream().map(btn -> btn.getText()).toList();
    }

    /**
     * Clicks one button whose text equals buttonText; with no match nothing is clicked and no
     * error is raised.
     */
    public void clickEditRuleButton(String buttonText) {
        $(ButtonElement.class).attributeContains("class", "edit-rule-button").all()
                .stream().filter(b -> b.getText().equals(buttonText))
                .findAny().ifPresent(b -> b.click());

    }

}
