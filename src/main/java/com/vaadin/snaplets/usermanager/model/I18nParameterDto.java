/*
 * Holds one text parameter and how it is rendered; the one-argument constructor defaults the type
 * to PLAIN.
 */
package com.vaadin.snaplets.usermanager.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A parameter of a translated text.
 */
@Getter
@AllArgsConstructor
public class I18nParameterDto {

  private String value;

  private I18nParameterType type;

  public I18nParameterDto(String value) {
    this(value, I18nParameterType.PLAIN);
  }
}
