/*
 * TestBench page object for the element with id profile-view that returns the texts of the badges
 * in its groups-badge-list and authorities-badge-list badge lists.
 */
package com.vaadin.snaplets.usermanager.element.view;

import com.vaadin.snaplets.usermanager.element.component.BadgeListLayoutElement;
import com.vaadin.testbench.TestBenchElement;
import com.vaadin.testbench.annotations.Attribute;

import java.util.List;

@Attribute(name = "id", value = "profile-view")
public class ProfileViewElement extends TestBenchElement {
    public List<String> getGroupBadges () {
        return $(BadgeListLayoutElement.class).id("groups-badge-list").getBadgesText();
    }

    public List<String> getAuthoritiesBadges () {
        return $(BadgeListLayoutElement.class).id("authorities-badge-list").getBadgesText();
    }
}
