/*
 * Maps a persistent-login token to the um_persistent_login table, tying each unique series value
 * to one required user, a token and the time it was last used.
 */
package com.vaadin.snaplets.usermanager.entities;

import com.flowingcode.backendcore.model.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Clase que representa un token, relacionado a un cierto usuario, el cual
 * sirve para poder validar persistentemente un usuario.
 *
 */
@Getter
@Setter
@AllArgsConstructor
@Builder
@NoArgsConstructor
@Entity
@Table(name = Constants.TABLE_PREFIX + "persistent_login")
public class PersistentLoginEntity extends BaseEntity<Integer> {

  @Id
  @GeneratedValue(strategy = GenerationType.AUTO)
  private Integer id;
  /**
   * This column is unique and capped at 64 characters, so a series value matches at most one row.
   */
  @Column(nullable = false, length = 64, unique = true)
  private String series;
  /**
   * Optional false and a non-null user_id column make every row belong to a user.
   */
  @ManyToOne(optional = false)
  @JoinColumn(name = "user_id", nullable = false)
  private UserEntity user;
  @Column(nullable = false, length = 64)
  private String token;
  @Column(nullable = false)
  private LocalDateTime lastUsed;
}
