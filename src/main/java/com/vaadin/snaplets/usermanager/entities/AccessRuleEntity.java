/*
 * Maps an access rule to the um_rule table, with a required priority and rule type, an optional
 * path regex and description, and three join tables that link the rule to authorities and to
 * views.
 */
package com.vaadin.snaplets.usermanager.entities;

import static com.vaadin.snaplets.usermanager.entities.Constants.TABLE_PREFIX;

import com.flowingcode.backendcore.model.BaseEntity;
import com.vaadin.snaplets.usermanager.model.RuleType;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Enumerated;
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
 * Clase que representa una regla de acceso, sobre la cual se define que
 * autoridades son necesarias para poder acceder al path indicado o a una view
 * determinada.
 *
 */
@Getter
@Setter
@AllArgsConstructor
@Builder
@NoArgsConstructor
@Entity
@Table(name = TABLE_PREFIX + "rule")
public class AccessRuleEntity extends BaseEntity<Integer> {

  /**
   * The key is generated on insert, and the JPA provider picks the generation strategy.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.AUTO)
  private Integer id;

  /**
   * Establece la prioridad de la regla.
   */
  @Column(nullable = false)
  private Integer priority;

  /**
   * No EnumType is given, so the value is stored as the enum's ordinal, and reordering the
   * RuleType constants changes what existing rows mean.
   */
  @Column(nullable = false)
  @Enumerated
  private RuleType type;

  @Column
  private String pathRegex;

  @Column
  private String description;

  /**
   * The um_req_auth table holds one row for each rule_id and authority_id pair, and no cascade is
   * set, so the authorities must already be persisted.
   */
  @ManyToMany
  @JoinTable(name = TABLE_PREFIX + "req_auth", joinColumns = @JoinColumn(name = "rule_id"),
      inverseJoinColumns = @JoinColumn(name = "authority_id"))
  private Set<AuthorityEntity> necessaryAuthorities;

  /**
   * These pairs are kept in their own table, um_excl_auth, so the same authority can be listed
   * both here and among the required authorities.
   */
  @ManyToMany
  @JoinTable(name = TABLE_PREFIX + "excl_auth", joinColumns = @JoinColumn(name = "rule_id"),
      inverseJoinColumns = @JoinColumn(name = "authority_id"))
  private Set<AuthorityEntity> disalowedAuthorities;

  /**
   * Only DETACH cascades, so detaching a rule detaches its views, but saving or removing the rule
   * leaves them untouched.
   */
  @ManyToMany(cascade = CascadeType.DETACH)
  @JoinTable(name = TABLE_PREFIX + "rule_view", joinColumns = @JoinColumn(name = "rule_id"),
      inverseJoinColumns = @JoinColumn(name = "view_id"))
  private Set<ViewSecurityEntity> views;
}
