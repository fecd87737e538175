/*
 * Carries one remember-me login record, with Lombok accessors, builder and constructors. It holds
 * the owning UserDto object itself, not just its id.
 */
package com.vaadin.snaplets.usermanager.model;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A remember-me token of a user, in a series.
 */
@Getter
@Setter
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class PersistentLoginDto {

  private Integer id;

  private String series;

  private UserDto user;

  private String token;

  private LocalDateTime lastUsed;
}
