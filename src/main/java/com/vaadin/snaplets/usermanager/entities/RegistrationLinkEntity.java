package com.vaadin.snaplets.usermanager.entities;

import static com.vaadin.snaplets.usermanager.entities.Constants.TABLE_PREFIX;

import com.flowingcode.backendcore.model.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * Clase base que representa un link, identificado por un codigo y con una
 * fecha de expiracion. Los distintos tipos de link se guardan en una misma
 * tabla, diferenciados por la columna LINK_TYPE.
 *
 */
@Getter
@Setter
@SuperBuilder
@AllArgsConstructor
@NoArgsConstructor
@Entity(name = TABLE_PREFIX + "link")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "LINK_TYPE")
public class RegistrationLinkEntity extends BaseEntity<Integer> {

  /**
   * With SINGLE_TABLE, all link subclasses share the um_link table and one id space. Each
   * subclass's columns stay null in rows of the other types.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.AUTO)
  private Integer id;
  @Column(nullable = false)
  private String code;
  /**
   * Required. Stored as a LocalDateTime, with no time zone.
   */
  @Column(nullable = false)
  private LocalDateTime expiration;
  /**
   * Primitive, so it is false until set and can never be null.
   */
  @Column(nullable = false)
  private boolean completed;
}
