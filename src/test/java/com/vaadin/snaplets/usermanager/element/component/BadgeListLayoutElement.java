/*
 * Reads the badges of the first fc-badge-list inside an element whose class contains
 * responsive-badge-list, either as a list of texts or as an emptiness check.
 */
package com.vaadin.snaplets.usermanager.element.component;

import com.vaadin.flow.component.html.testbench.SpanElement;
import com.vaadin.testbench.TestBenchElement;
import com.vaadin.testbench.annotations.Attribute;

import java.util.ArrayList;
import java.util.List;

@Attribute(name = "class", contains = "responsive-badge-list")
public class BadgeListLayoutElement extends TestBenchElement {

    public List<String> getBadgesText() {
        // Checking existence first means a layout with no badge list gives an empty list instead
        // of failing in first().
        if(!$(BadgeListElement.class).exists()) {
            return new ArrayList<>();
        }
        BadgeListElement badgeList = $(BadgeListElement.class).first();
        return badgeList.getRolBadges().stream()
                .map(badge -> badge.getAttribute("innerText"))
                .toList();
    }

    public boolean hasNoBadges() {
        return !$(BadgeListElement.class).exists() || $(BadgeListElement.class)
                .first().getRolBadges().isEmpty();
    }
}
