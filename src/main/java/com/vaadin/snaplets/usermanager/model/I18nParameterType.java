package com.vaadin.snaplets.usermanager.model;

/**
 * Whether a parameter is shown as it is or is a key to translate first.
 */
public enum I18nParameterType {
  PLAIN, TRANSLATABLE
}
