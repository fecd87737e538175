package com.vaadin.snaplets.usermanager.entities;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * Entidad que representa a un link para registro de nuevos usuarios.
 *
 */
@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@Entity
@DiscriminatorValue(value = "USER_REGISTRATION_LINK")
public class UserRegistrationLinkEntity extends RegistrationLinkEntity {

  /**
   * The user tied to this link. Its column stays null in rows of the other link types.
   */
  @ManyToOne
  private UserEntity user;
}
