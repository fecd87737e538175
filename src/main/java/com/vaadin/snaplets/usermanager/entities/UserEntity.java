/*
 * JPA entity for a user row in the table TABLE_PREFIX plus "user": username, password, enabled
 * flag and last login time. It also has two many-to-many links, its own authorities through
 * user_auth and its groups through user_group. Membership lives only on this side, so finding a
 * group's members goes through these rows.
 */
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

import java.time.LocalDateTime;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user, with its encoded password, its own authorities and its groups.
 */
@Getter
@Setter
@AllArgsConstructor
@Builder
@NoArgsConstructor
@Entity
@Table(name = TABLE_PREFIX + "user")
public class UserEntity extends BaseEntity<Integer> {

  @Id
  @GeneratedValue(strategy = GenerationType.AUTO)
  private Integer id;

  @Column
  private String username;

  @Column
  private String password;

  /**
   * A Boolean wrapper, so the column may hold null, unlike the primitive enabled flag of UserDto,
   * which defaults to true.
   */
  @Column
  private Boolean enabled;

  /**
   * Both sets are loaded eagerly, since the converters read them after the entity manager is gone.
   */
  @ManyToMany(fetch = FetchType.EAGER)
  @JoinTable(name = TABLE_PREFIX + "user_auth", joinColumns = @JoinColumn(name = "user_id"),
      inverseJoinColumns = @JoinColumn(name = "authority_id"))
  private Set<AuthorityEntity> authorities;

  /**
   * Each user_group row pairs one user_id with one group_id.
   */
  @ManyToMany(fetch = FetchType.EAGER)
  @JoinTable(name = TABLE_PREFIX + "user_group", joinColumns = @JoinColumn(name = "user_id"),
      inverseJoinColumns = @JoinColumn(name = "group_id"))
  private Set<GroupEntity> groups;

  /**
   * Null until set; LoginTest expects it to stay null until a successful login.
   */
  @Column
  private LocalDateTime lastLogin;
}
