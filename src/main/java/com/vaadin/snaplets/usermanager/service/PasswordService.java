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
   * @param username name of the user, which the password must not contain
   * @param password password to validate
   * @return HashMap<String,RuleResultDetailDto>
   */
  HashMap<String, RuleResultDetailDto> getRulesValidations(
      String username, String password);

  /**
   * Get both summary and detail hints for every password's rule
   *
   * @return HashMap<String,TranslationMetadataDto>
   */
  HashMap<String, TranslationMetadataDto> getRulesHints();

}
