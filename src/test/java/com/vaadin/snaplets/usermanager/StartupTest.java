/*
 * Checks the data seeded at start, namely the ANONYMOUS and ADMIN authorities and an enabled admin
 * user who holds only ADMIN and whose password is "admin", and then that running the initializer
 * again adds no users or authorities.
 */
package com.vaadin.snaplets.usermanager;

import static org.assertj.core.api.Assertions.assertThat;

import com.vaadin.snaplets.usermanager.dao.AuthorityDao;
import com.vaadin.snaplets.usermanager.dao.UserDao;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;
import com.vaadin.snaplets.usermanager.service.DataGeneratorInitalizer;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.crypto.password.PasswordEncoder;

@SpringBootTest
class StartupTest {

  @Autowired
  UserDao userDao;

  @Autowired
  AuthorityDao authorityDao;

  @Autowired
  PasswordEncoder passwordEncoder;

  @Autowired
  DataGeneratorInitalizer initializer;

  @Test
  void startSeedsAuthoritiesAndAdminOnce() {
    assertThat(authorityDao.findByName("ANONYMOUS")).isPresent();
    AuthorityDto adminAuthority = authorityDao.findByName("ADMIN").orElseThrow();
    var admin = userDao.findByUsername("admin").orElseThrow();
    assertThat(admin.isEnabled()).isTrue();
    assertThat(admin.getUserAuthorities()).containsExactly(adminAuthority);
    // matches is used because the stored value is encoded and its form depends on the encoder.
    assertThat(passwordEncoder.matches("admin", admin.getEncodedPassword())).isTrue();

    long users = userDao.countUsers();
    int authorities = authorityDao.findAll().size();
    // A second run has to find the seeded rows and skip them, so both counts stay the same.
    initializer.initData();
    assertThat(userDao.countUsers()).isEqualTo(users);
    assertThat(authorityDao.findAll()).hasSize(authorities);
  }
}
