/*
 * Seeds default data once at startup. After injection, initData runs and calls the generator only
 * when no user exists, so a database that already has users is left unchanged.
 */
package com.vaadin.snaplets.usermanager.service;

import com.vaadin.snaplets.usermanager.dao.UserDao;

import jakarta.annotation.PostConstruct;

import org.springframework.stereotype.Component;

@Component
public class DataGeneratorInitalizer {
  private DefaultDataGenerator defaultDataGenerator;
  private UserDao userDao;

  public DataGeneratorInitalizer(DefaultDataGenerator defaultDataGenerator, UserDao userDao) {
    this.userDao = userDao;
    this.defaultDataGenerator = defaultDataGenerator;
  }

  @PostConstruct
  public void initData() {
      // Checking for any user rather than for specific records means that deleting only the seeded
      // admin does not cause reseeding.
      if(userDao.findAll().isEmpty()){
        defaultDataGenerator.createDefaultData();
      }
    
  }
}
