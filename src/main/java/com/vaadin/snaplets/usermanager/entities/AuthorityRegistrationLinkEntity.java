package com.vaadin.snaplets.usermanager.entities;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * Entidad que representa a un link para registro, el cual otorga permisos a la
 * persona que se registre a traves de este.
 *
 */
@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@Entity
@DiscriminatorValue(value = "AUTH_LINK")
public class AuthorityRegistrationLinkEntity extends RegistrationLinkEntity {

  /**
   * The authority granted through this link. The foreign key column takes its default JPA name
   * from this field.
   */
  @ManyToOne
  private AuthorityEntity authority;
}
