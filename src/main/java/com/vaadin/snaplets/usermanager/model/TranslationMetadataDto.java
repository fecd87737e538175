/*
 * Pairs a translation key with an ordered parameter list. Each convenience constructor hands off
 * to the next, ending at the all-args one.
 */
package com.vaadin.snaplets.usermanager.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A translation key and the parameters of its text.
 */
@Getter
@AllArgsConstructor
public class TranslationMetadataDto {

  private String key;

  private List<I18nParameterDto> parameters;

  /**
   * List.of gives an immutable list, so parameters cannot be added afterwards.
   */
  public TranslationMetadataDto(String key) {
    this(key, List.of());
  }

  public TranslationMetadataDto(String key, I18nParameterDto parameter) {
    this(key, List.of(parameter));
  }

  public TranslationMetadataDto(String key, String parameter) {
    this(key, new I18nParameterDto(parameter));
  }

  /**
   * For example, (key, 6) becomes one PLAIN parameter "6", as the length hint test expects.
   */
  public TranslationMetadataDto(String key, int parameter) {
    this(key, String.valueOf(parameter));
  }
}
