/*
 * JPA entity for an authority: a generated integer id and a name, stored in the table named
 * TABLE_PREFIX plus "authority". GroupEntity and UserEntity point at it through their group_auth
 * and user_auth join tables.
 */
package com.vaadin.snaplets.usermanager.entities;

import static com.vaadin.snaplets.usermanager.entities.Constants.TABLE_PREFIX;

import com.flowingcode.backendcore.model.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An authority that users hold, directly or through their groups.
 */
@Getter
@Setter
@AllArgsConstructor
@Builder
@NoArgsConstructor
@Entity
@Table(name = TABLE_PREFIX + "authority")
public class AuthorityEntity extends BaseEntity<Integer> {

  /**
   * Under GenerationType.AUTO the persistence provider chooses how new ids are generated.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.AUTO)
  private Integer id;

  @Column
  private String name;
}
