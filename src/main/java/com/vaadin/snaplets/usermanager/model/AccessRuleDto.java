package com.vaadin.snaplets.usermanager.model;

import java.util.HashSet;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An access rule: the authorities needed for, or barred from, the views it affects. Two rules are
 * equal when their ids are.
 */
@Getter
@Setter
@AllArgsConstructor
@Builder
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class AccessRuleDto {

  @EqualsAndHashCode.Include
  private Integer id;

  private Integer priority;

  @Builder.Default
  private RuleType type = RuleType.SIMPLE;

  @Builder.Default
  private Set<ViewSecurityDto> specificViews = new HashSet<>();

  private String urlRegexPattern;

  private String description;

  @Builder.Default
  private Set<AuthorityDto> necessaryAuthorities = new HashSet<>();

  @Builder.Default
  private Set<AuthorityDto> disalowedAuthorities = new HashSet<>();

  /**
   * False when any of the authorities is disallowed; otherwise true when they hold every necessary
   * authority.
   */
  public boolean allowFor(Set<AuthorityDto> authorities) {
    return authorities.stream().noneMatch(disalowedAuthorities::contains)
        && authorities.containsAll(necessaryAuthorities);
  }
}
