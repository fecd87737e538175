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
 * Entidad que es utilizada en conjunto con {@link AccessRuleEntity} para
 * identificar el path de una view sobre la cual se evalua si se permite el
 * acceso o se deniega.
 *
 */
@Getter
@Setter
@AllArgsConstructor
@Builder
@NoArgsConstructor
@Entity
@Table(name = TABLE_PREFIX + "view")
public class ViewSecurityEntity extends BaseEntity<Integer> {

  @Id
  @GeneratedValue(strategy = GenerationType.AUTO)
  private Integer id;

  /**
   * Unique and at most 75 characters. Each path is one row, shared by every AccessRuleEntity that
   * lists it in its views.
   */
  @Column(nullable = false, length = 75, unique = true)
  private String viewPath;
}
