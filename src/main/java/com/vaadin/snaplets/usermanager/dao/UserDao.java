/*
 * Extends the generic CrudDao for users with Integer identifiers, adding an Optional lookup by
 * username and a long count of users.
 */
package com.vaadin.snaplets.usermanager.dao;

import com.flowingcode.backendcore.dao.CrudDao;
import com.vaadin.snaplets.usermanager.model.UserDto;

import java.util.Optional;

public interface UserDao extends CrudDao<UserDto, Integer> {

  Optional<UserDto> findByUsername(String username);

  long countUsers();

}
