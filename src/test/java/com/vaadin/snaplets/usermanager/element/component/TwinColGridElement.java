/*
 * Drives a twin-column grid. Tests pick rows by name in the available grid or the selection grid,
 * then click one of four move buttons. Each grid is the first grid inside the vertical layout
 * whose class marks that side. The selection methods only click rows and move nothing themselves.
 */
package com.vaadin.snaplets.usermanager.element.component;

import com.vaadin.flow.component.button.testbench.ButtonElement;
import com.vaadin.flow.component.grid.testbench.GridElement;
import com.vaadin.flow.component.orderedlayout.testbench.VerticalLayoutElement;
import com.vaadin.testbench.TestBenchElement;
import com.vaadin.testbench.annotations.Attribute;

import java.util.Set;

@Attribute(name = "class", value = "twincol-grid")
public class TwinColGridElement extends TestBenchElement {

    public void selectFromAvailableByName(Set<String> names) {
        GridElement grid = getAvailableGrid();
        selectRowByName(grid, names);
    }

    public void selectFromSelectionByName(Set<String> names) {
        GridElement grid = getSelectionGrid();
        selectRowByName(grid, names);
    }

    /**
     * The four move buttons are told apart only by their position among the buttons in this
     * element, indexes 0 to 3. Any change to the button order in the markup remaps all four
     * methods.
     */
    public void clickMoveAllToRight() {
        $(ButtonElement.class).get(0).click();
    }

    public void clickMoveToRight() {
        $(ButtonElement.class).get(1).click();
    }

    public void clickMoveToLeft() {
        $(ButtonElement.class).get(2).click();
    }

    public void clickMoveAllToLeft() {
        $(ButtonElement.class).get(3).click();
    }

    private GridElement getAvailableGrid() {
        return $(VerticalLayoutElement.class)
                .attributeContains("class", "twincol-grid-available")
                .first().$(GridElement.class).first();
    }

    private GridElement getSelectionGrid() {
        return $(VerticalLayoutElement.class)
                .attributeContains("class", "twincol-grid-selection")
                .first().$(GridElement.class).first();
    }

    /**
     * Clicks every row whose cell text in column index 2 is one of the names, so several rows can
     * be clicked in one call. A name with no matching row is ignored, and an empty set clicks
     * nothing.
     */
    private void selectRowByName(GridElement grid, Set<String> names) {
        for (int i = 0; i < grid.getRowCount(); i++) {
            if(names.contains(grid.getCell(i, 2).getText())) {
                grid.getCell(i, 2).click();
            }
        }
    }
}
