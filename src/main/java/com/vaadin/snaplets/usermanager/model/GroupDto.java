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
 * A group of users, giving its authorities to each member. Two groups are equal when their ids
 * are.
 */
@Getter
@Setter
@AllArgsConstructor
@Builder
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class GroupDto {

  @EqualsAndHashCode.Include
  private Integer id;

  private String name;

  @Builder.Default
  private Set<AuthorityDto> authorities = new HashSet<>();

  private GroupRegistrationLinkDto latestLink;
}
