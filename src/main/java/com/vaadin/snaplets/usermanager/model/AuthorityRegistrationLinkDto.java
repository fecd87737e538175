package com.vaadin.snaplets.usermanager.model;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A link that registers a new user holding an authority.
 */
@Getter
@Setter
@SuperBuilder
public class AuthorityRegistrationLinkDto extends RegistrationLinkDto {

  private AuthorityDto authority;
}
