package com.vaadin.snaplets.usermanager.entities;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * Entidad que representa a un link para registro, el cual asigna al usuario que
 * se registre, un grupo indicado.
 *
 */
@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@Entity
@DiscriminatorValue(value = "GROUP_LINK")
public class GroupRegistrationLinkEntity extends RegistrationLinkEntity {

  /**
   * The group assigned on registration. Many-to-one, so many links may point to the same group.
   */
  @ManyToOne
  private GroupEntity group;
}
