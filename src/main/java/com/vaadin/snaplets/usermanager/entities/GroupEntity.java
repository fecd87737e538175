package com.vaadin.snaplets.usermanager.entities;

import static com.vaadin.snaplets.usermanager.entities.Constants.TABLE_PREFIX;

import com.flowingcode.backendcore.model.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.Table;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A group whose authorities its members hold. Membership is kept on the users.
 */
@Getter
@Setter
@AllArgsConstructor
@Builder
@NoArgsConstructor
@Entity
@Table(name = TABLE_PREFIX + "group")
public class GroupEntity extends BaseEntity<Integer> {

  @Id
  @GeneratedValue(strategy = GenerationType.AUTO)
  private Integer id;

  @Column
  private String name;

  /**
   * Loaded eagerly, since the converters read it after the entity manager is gone.
   */
  @ManyToMany(fetch = FetchType.EAGER)
  @JoinTable(name = TABLE_PREFIX + "group_auth", joinColumns = @JoinColumn(name = "group_id"),
      inverseJoinColumns = @JoinColumn(name = "authority_id"))
  private Set<AuthorityEntity> authorities;
}
