/*
 * Creates starter records for an empty user store: an ANONYMOUS authority, an ADMIN authority, and
 * an enabled user named admin that holds only ADMIN. The admin's password comes from a
 * configuration property and is stored encoded. createDefaultData runs in one transaction and is
 * called by the startup initializer only when no users exist.
 */
package com.vaadin.snaplets.usermanager.service;

import com.vaadin.snaplets.usermanager.dao.AuthorityDao;
import com.vaadin.snaplets.usermanager.dao.UserDao;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;
import com.vaadin.snaplets.usermanager.model.UserDto;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class DefaultDataGenerator {
  private final UserDao userDao;
  private final AuthorityDao authorityDao;
  private final PasswordEncoder passwordEncoder;

  /**
   * The seeded admin's password, "admin" when the property is unset.
   */
  @Value("${com.vaadin.snaplets.usermanager.admin.password:admin}")
  private String adminPassword;

  @Autowired
  public DefaultDataGenerator(UserDao userDao, AuthorityDao authorityDao,
      @Lazy PasswordEncoder passwordEncoder) {
    this.userDao = userDao;
    this.authorityDao = authorityDao;
    this.passwordEncoder = passwordEncoder;

  }

  @Transactional
  public void createDefaultData() {

    // add the authorities
    var anonymousAuthority = AuthorityDto.builder()
        .name("ANONYMOUS")
        .build();
    var anonymousId = authorityDao.save(anonymousAuthority);
    // The ids returned by save are copied back onto the objects, so the admin user below refers to
    // the stored ADMIN authority.
    anonymousAuthority.setId(anonymousId);
    var adminAuthority = AuthorityDto.builder()
        .name("ADMIN")
        .build();
    var adminId = authorityDao.save(adminAuthority);
    adminAuthority.setId(adminId);

    // add users
    var admin = UserDto.builder()
        .username("admin")
        .encodedPassword(passwordEncoder.encode(adminPassword))
        .userAuthorities(Set.of(adminAuthority))
        .enabled(true)
        .build();

    // ANONYMOUS is saved but given to no user here.
    userDao.save(admin);

  }

}
