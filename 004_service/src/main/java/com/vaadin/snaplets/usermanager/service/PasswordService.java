package com.vaadin.snaplets.usermanager.service;

import com.vaadin.snaplets.usermanager.model.RuleResultDetailDto;
import com.vaadin.snaplets.usermanager.model.TranslationMetadataDto;

import java.util.HashMap;

/**
 * Validates passwords against the configured rules and supplies hint texts for them. Both methods
 * return HashMap instances keyed by String, with one entry per rule.
 */
public interface PasswordService {
  /**
   * Get each different rule validation results of the password
   *
   * @param password password to validate
   * @param passwordConfirmation password confirmation to validate
   * @return HashMap<String,RuleResultDetailDto>
   */
  HashMap<String, RuleResultDetailDto> getRulesValidations(
      String password, String passwordConfirmation);

  /**
   * Get both summary and detail hints for every password's rule
   *
   * @return HashMap<String,TranslationMetadataDto>
   */
  HashMap<String, TranslationMetadataDto> getRulesHints();

}
