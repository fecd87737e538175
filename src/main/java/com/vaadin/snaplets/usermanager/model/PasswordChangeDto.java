package com.vaadin.snaplets.usermanager.model;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A link for a user to change the password with.
 */
@Getter
@Setter
@SuperBuilder
public class PasswordChangeDto extends RegistrationLinkDto {

  private UserDto user;
}
