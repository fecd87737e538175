package com.vaadin.snaplets.usermanager.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.security.core.GrantedAuthority;

/**
 * An authority, granted under its name. Two authorities are equal when their ids are.
 */
@Getter
@Setter
@AllArgsConstructor
@Builder
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class AuthorityDto implements GrantedAuthority {

  @EqualsAndHashCode.Include
  private Integer id;

  private String name;

  private AuthorityRegistrationLinkDto latestLink;

  @Override
  public String getAuthority() {
    return name;
  }
}
