/*
 * Page object for the dialog with id rule-dialog. Tests use it to fill in and read back a rule's
 * order, pattern, description, rule type, views and necessary and disallowed roles, and to click
 * save, cancel or delete. Fields are looked up by id inside the overlay reached via the $.overlay
 * property; the accordion panel is the one exception. The multi-select setters select each given
 * value in turn and never clear what is already selected. The deselect methods remove one value
 * per call, so a test can adjust a selection step by step.
 */
package com.vaadin.snaplets.usermanager.element.component.dialog;

import com.vaadin.flow.component.accordion.testbench.AccordionPanelElement;
import com.vaadin.flow.component.button.testbench.ButtonElement;
import com.vaadin.flow.component.combobox.testbench.ComboBoxElement;
import com.vaadin.flow.component.combobox.testbench.MultiSelectComboBoxElement;
import com.vaadin.flow.component.dialog.testbench.DialogElement;
import com.vaadin.flow.component.html.testbench.H2Element;
import com.vaadin.flow.component.textfield.testbench.IntegerFieldElement;
import com.vaadin.flow.component.textfield.testbench.TextAreaElement;
import com.vaadin.flow.component.textfield.testbench.TextFieldElement;
import com.vaadin.testbench.TestBenchElement;
import com.vaadin.testbench.annotations.Attribute;

import java.util.List;
import java.util.Set;

@Attribute(name = "id", value = "rule-dialog")
public class RuleDialogElement extends DialogElement {

    public void clickSaveButton() {
        getOverlay().$(ButtonElement.class).id("save-button").click();
    }

    public void clickCancelButton() {
        getOverlay().$(ButtonElement.class).id("cancel-button").click();
    }

    public void clickDeleteButton() {
        getOverlay().$(ButtonElement.class).id("delete-button").click();
    }

    /**
     * The int is converted to its decimal string because the field's setValue takes text. For
     * example, order 3 is entered as "3".
     */
    public void setOrder(int order) {
        getOverlay().$(IntegerFieldElement.class).id("order-integerfield").setValue(String.valueOf(order));
    }

    /**
     * The combo box is looked up again for each view. An empty set selects nothing, and the set's
     * iteration order decides the order in which views are picked.
     */
    public void setSpecificViews(Set<String> views) {
        views.stream().forEach(
                view -> getOverlay().$(MultiSelectComboBoxElement.class)
                        .id("views-combobox").selectByText(view));
    }

    public void setPattern(String pattern) {
        getOverlay().$(TextFieldElement.class).id("pattern-textfield")
                .setValue(pattern);
    }

    public void setDescription(String description) {
        getOverlay().$(TextAreaElement.class).id("description-textarea")
                .setValue(description);
    }

    public void setRuleType(String ruleType) {
        getOverlay().$(ComboBoxElement.class).id("rule-type-combobox")
                .selectByText(ruleType);
    }

    /**
     * Picks each role by its text in the necessary roles combo box. Like the view setter, an empty
     * set leaves the selection unchanged.
     */
    public void setNecessaryRoles(Set<String> roles) {
        roles.stream().forEach(
                role -> getOverlay().$(MultiSelectComboBoxElement.class)
                        .id("necessary-roles-combobox").selectByText(role));
    }

    public void setDisallowedRoles(Set<String> roles) {
        roles.stream().forEach(
                role -> getOverlay().$(MultiSelectComboBoxElement.class)
                        .id("disallowed-roles-combobox").selectByText(role));
    }

    /**
     * Returns the texts of the items currently selected in the views combo box, which lets tests
     * confirm the effect of the select and deselect calls.
     */
    public List<String> getSpecificViewsSelected() {
        return getOverlay().$(MultiSelectComboBoxElement.class).id("views-combobox")
                .getSelectedTexts();
    }

    public List<String> getNecessaryRolesSelected() {
        return getOverlay().$(MultiSelectComboBoxElement.class)
                .id("necessary-roles-combobox").getSelectedTexts();
    }


    public List<String> getDisallowedRolesSelected() {
        return getOverlay().$(MultiSelectComboBoxElement.class)
                .id("disallowed-roles-combobox").getSelectedTexts();
    }


    /**
     * The title is the first H2 in the overlay whose slot attribute contains title.
     */
    public String getTitle() {
        return getOverlay().$(H2Element.class).attributeContains("slot", "title").first().getText();
    }

    public String getDescription() {
        return getOverlay().$(TextAreaElement.class).id("description-textarea").getValue();
    }

    /**
     * Removes one view, matched by its text, from the views selection.
     */
    public void deselectSpecificViewByName(String view) {
        getOverlay().$(MultiSelectComboBoxElement.class).id("views-combobox").deselectByText(view);
    }


    public void deselectNecessaryRolesByName(String role) {
        getOverlay().$(MultiSelectComboBoxElement.class)
                .id("necessary-roles-combobox").deselectByText(role);
    }

    public void deselectDisallowedRolesByName(String role) {
        getOverlay().$(MultiSelectComboBoxElement.class)
                .id("disallowed-roles-combobox").deselectByText(role);
    }

    /**
     * Unlike the other fields, the accordion panel is looked up on the dialog element itself
     * rather than inside the overlay.
     */
    public void openAdvancedOptions() {
        $(AccordionPanelElement.class)
                .id("advanced-options-accordion-panel").open();
    }

    /**
     * Reads the JavaScript property path $.overlay from this element to reach the overlay that
     * holds the dialog content.
     */
    private TestBenchElement getOverlay() {
        return getPropertyElement("$", "overlay");
    }

}
