package com.vaadin.snaplets.usermanager.model;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A link, known by its code, that is valid until its expiration.
 */
@Getter
@Setter
@SuperBuilder
public class RegistrationLinkDto {

  private Integer id;

  private String code;

  private LocalDateTime expiration;

  private LinkStatus status;
}
