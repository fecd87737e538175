package com.vaadin.snaplets.usermanager.model;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A link that registers a new user in a group.
 */
@Getter
@Setter
@SuperBuilder
public class GroupRegistrationLinkDto extends RegistrationLinkDto {

  private GroupDto group;
}
