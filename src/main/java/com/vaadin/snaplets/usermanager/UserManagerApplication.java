package com.vaadin.snaplets.usermanager;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Boots the user manager's services over an embedded database.
 */
@SpringBootApplication
public class UserManagerApplication {

  public static void main(String[] args) {
    SpringApplication.run(UserManagerApplication.class, args);
  }
}
