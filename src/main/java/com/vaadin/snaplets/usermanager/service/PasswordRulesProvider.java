/*
 * Supplies a Passay PasswordValidator holding the password rules to apply.
 */
package com.vaadin.snaplets.usermanager.service;

import org.passay.PasswordValidator;

public interface PasswordRulesProvider {

  PasswordValidator getPasswordValidator();
}
