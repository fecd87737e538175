/*
 * Page object for the fc-badge-list web component that returns the span badges it renders in its
 * badges slot.
 */
package com.vaadin.snaplets.usermanager.element.component;

import com.vaadin.flow.component.html.testbench.SpanElement;
import com.vaadin.testbench.TestBenchElement;
import com.vaadin.testbench.elementsbase.Element;

import java.util.List;

@Element("fc-badge-list")
public class BadgeListElement extends TestBenchElement {

    public List<SpanElement> getRolBadges() {
        // A span is returned only when its theme attribute contains badge and its slot attribute
        // contains badges.
        return $(SpanElement.class)
                .attributeContains("theme", "badge")
                .attributeContains("slot", "badges").all();
    }

}
