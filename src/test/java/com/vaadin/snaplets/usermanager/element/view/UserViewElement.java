/*
 * TestBench page object for the element with id user-view. It fills the username, clicks save,
 * cancel, delete and link, and checks whether the delete and link buttons exist.
 */
package com.vaadin.snaplets.usermanager.element.view;

import com.vaadin.flow.component.button.testbench.ButtonElement;
import com.vaadin.flow.component.textfield.testbench.TextFieldElement;
import com.vaadin.testbench.TestBenchElement;
import com.vaadin.testbench.annotations.Attribute;

import org.openqa.selenium.NoSuchElementException;

@Attribute(name = "id", value = "user-view")
public class UserViewElement extends TestBenchElement {

    /**
     * Sets the username and saves in one call; for other fields, set them first and then use
     * clickSaveButton.
     */
    public void createUser(String username) {
        $(TextFieldElement.class).id("username-textfield").setValue(username);
        $(ButtonElement.class).id("save-button").click();
    }

    public void clickSaveButton() {
        $(ButtonElement.class).id("save-button").click();
    }

    public void clickCancelButton() {
        $(ButtonElement.class).id("cancel-button").click();
    }

    public void clickDeleteButton() {
        $(ButtonElement.class).id("delete-button").click();
    }

    public void clickLinkButton() {
        $(ButtonElement.class).id("link-button").click();
    }

    public String getUsername(){
        return $(TextFieldElement.class).id("username-textfield").getValue();
    }

    /**
     * Searches the whole page for the id and turns the NoSuchElementException thrown when it is
     * absent into false. Because the search is page-wide, a button with the same id elsewhere on
     * the page would also count.
     */
    public boolean isLinkButtonPresent() {
        try{
            $(ButtonElement.class).onPage().id("link-button");
            return true;
        }
        catch (NoSuchElementException nse){
            return false;
        }
    }

    /**
     * Same lookup as isLinkButtonPresent, for the delete button.
     */
    public boolean isDeleteButtonPresent() {
        try{
            $(ButtonElement.class).onPage().id("delete-button");
            return true;
        }
        catch (NoSuchElementException nse){
            return false;
        }
    }
}
