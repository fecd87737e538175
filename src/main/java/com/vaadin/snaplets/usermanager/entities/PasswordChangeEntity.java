package com.vaadin.snaplets.usermanager.entities;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * Entidad que representa a un link, el cual habilita el cambio de
 * contraseña para un usuario en especifico.
 *
 */
@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@Entity
@DiscriminatorValue(value = "PASSWORD_RESET_LINK")
public class PasswordChangeEntity extends RegistrationLinkEntity {

  /**
   * The user this link targets. Many-to-one, so several links may refer to the same user.
   */
  @ManyToOne
  private UserEntity user;
}
