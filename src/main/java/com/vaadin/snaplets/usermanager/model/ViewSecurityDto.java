package com.vaadin.snaplets.usermanager.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A view, known by its path; two views are equal when their paths are, so a view of a new rule
 * that has no id yet still finds its stored twin.
 */
@Getter
@Setter
@AllArgsConstructor
@Builder
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ViewSecurityDto {

  private Integer id;

  @EqualsAndHashCode.Include
  private String viewPath;

  /**
   * A SIMPLE rule affects the views it lists; any other rule the views whose whole path matches
   * its pattern.
   */
  public boolean isAffectedByRule(AccessRuleDto rule) {
    if (rule.getType() == RuleType.SIMPLE) {
      return rule.getSpecificViews().contains(this);
    }
    return viewPath.matches(rule.getUrlRegexPattern());
  }
}
