/*
 * Maps users between UserDto and UserEntity with UserConverter. Username lookups and the user
 * count go through the backendcore JPA helpers, which reach the database via getEntityManager.
 */
package com.vaadin.snaplets.usermanager.dao.jpa;

import com.flowingcode.backendcore.dao.jpa.ConversionJpaDaoSupport;
import com.flowingcode.backendcore.model.ConstraintBuilder;
import com.flowingcode.backendcore.model.QuerySpec;
import com.vaadin.snaplets.usermanager.dao.UserDao;
import com.vaadin.snaplets.usermanager.dao.converter.UserConverter;
import com.vaadin.snaplets.usermanager.entities.UserEntity;
import com.vaadin.snaplets.usermanager.model.UserDto;

import jakarta.persistence.EntityManager;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class UserDaoImpl implements UserDao,
        ConversionJpaDaoSupport<UserDto, UserEntity, Integer> {

  private final EntityManager entityManager;

  private final UserConverter userConverter;

  @Autowired
  public UserDaoImpl(EntityManager entityManager,
      UserConverter userConverter) {
    this.entityManager = entityManager;
    this.userConverter = userConverter;
  }

  @Override
  public UserEntity convertTo(UserDto source) {
    return this.userConverter.convertDtoToEntity(source);
  }

  @Override
  public UserDto convertFrom(UserEntity source) {
    return this.userConverter.convertEntityToDto(source);
  }

  /**
   * Returns the first row whose username equals the argument, or an empty Optional when there is
   * none; any rows beyond the first are ignored.
   */
  @Override
  public Optional<UserDto> findByUsername(String username) {
    QuerySpec qs = new QuerySpec();
    qs.addConstraint(ConstraintBuilder.of("username").equal(username));
    List<UserDto> users = this.filter(qs);
    return users.isEmpty() ? Optional.empty() : Optional.of(users.get(0));
  }

  /**
   * A QuerySpec with no constraints restricts nothing, so count covers every stored user, and an
   * empty table gives 0.
   */
  @Override
  public long countUsers() {
    QuerySpec qs = new QuerySpec();
    return this.count(qs);
  }

  @Override
  public EntityManager getEntityManager() {
    return this.entityManager;
  }
}
