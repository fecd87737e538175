/*
 * Boots the application with expiration-day and admin-password properties and its own
 * PasswordEncoder bean, then checks that the link service, the context's encoder and the seeded
 * admin use these values instead of the defaults.
 */
package com.vaadin.snaplets.usermanager;

import static org.assertj.core.api.Assertions.assertThat;

import com.vaadin.snaplets.usermanager.service.RegistrationLinkService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.crypto.password.NoOpPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.core.userdetails.UserDetailsService;

/**
 * An application that sets the link expiration days and the seeded admin's password, and declares
 * its own PasswordEncoder in a configuration read before the user manager's.
 */
@SpringBootTest(classes = {SettingsTest.OwnEncoder.class, UserManagerApplication.class},
    properties = {"com.vaadin.snaplets.usermanager.default.days.expiration=3",
    "com.vaadin.snaplets.usermanager.maximum.days.expiration=30",
    "com.vaadin.snaplets.usermanager.admin.password=own-secret"})
class SettingsTest {

  // NoOpPasswordEncoder stores passwords as plain text, which is what lets the last check compare
  // the admin's stored password with the property value.
  @Configuration
  static class OwnEncoder {
    @Bean
    PasswordEncoder passwordEncoder() {
      return NoOpPasswordEncoder.getInstance();
    }
  }

  @Autowired
  RegistrationLinkService linkService;

  @Autowired
  PasswordEncoder passwordEncoder;

  @Autowired
  UserDetailsService userDetailsService;

  @Test
  void propertiesAndOwnEncoderReplaceTheDefaults() {
    assertThat(linkService.getDefaultDaysToExpiration()).isEqualTo(3);
    assertThat(linkService.getMaximumDaysToExpiration()).isEqualTo(30);
    // isSameAs shows that the context kept this bean instead of declaring its own encoder.
    assertThat(passwordEncoder).isSameAs(NoOpPasswordEncoder.getInstance());
    // With the no-op encoder, the stored password equals the raw property value.
    assertThat(userDetailsService.loadUserByUsername("admin").getPassword()).isEqualTo("own-secret");
  }
}
