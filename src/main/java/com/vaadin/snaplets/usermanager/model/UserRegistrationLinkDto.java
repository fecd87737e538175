package com.vaadin.snaplets.usermanager.model;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A link for a user to register with.
 */
@Getter
@Setter
@SuperBuilder
public class UserRegistrationLinkDto extends RegistrationLinkDto {

  private UserDto user;
}
