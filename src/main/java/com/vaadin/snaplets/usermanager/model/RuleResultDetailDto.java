package com.vaadin.snaplets.usermanager.model;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The error codes and their parameters of a failed password rule.
 */
@Getter
@AllArgsConstructor
public class RuleResultDetailDto {

  private String[] errorCodes;

  private Map<String, Object> parameters;
}
