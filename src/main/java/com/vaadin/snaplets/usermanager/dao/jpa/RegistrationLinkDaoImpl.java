/*
 * Queries registration links, a family of DTOs whose subtypes include group, authority,
 * user-registration and password-change links, all stored through RegistrationLinkEntity. Each
 * lookup builds a QuerySpec with one equality constraint and runs it through the backendcore
 * filter helper. Lookups by association compare against a newly built entity that carries the
 * identifying fields of the given DTO, rather than loading that entity first. The two
 * user-specific methods run the same user query as getLinksByUser and then narrow the result by
 * runtime type.
 */
package com.vaadin.snaplets.usermanager.dao.jpa;

import com.flowingcode.backendcore.dao.jpa.ConversionJpaDaoSupport;
import com.flowingcode.backendcore.model.ConstraintBuilder;
import com.flowingcode.backendcore.model.QuerySpec;
import com.vaadin.snaplets.usermanager.dao.RegistrationLinkDao;
import com.vaadin.snaplets.usermanager.dao.converter.RegistrationLinkConverter;
import com.vaadin.snaplets.usermanager.entities.AuthorityEntity;
import com.vaadin.snaplets.usermanager.entities.GroupEntity;
import com.vaadin.snaplets.usermanager.entities.RegistrationLinkEntity;
import com.vaadin.snaplets.usermanager.entities.UserEntity;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;
import com.vaadin.snaplets.usermanager.model.AuthorityRegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.GroupDto;
import com.vaadin.snaplets.usermanager.model.GroupRegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.PasswordChangeDto;
import com.vaadin.snaplets.usermanager.model.RegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.UserDto;
import com.vaadin.snaplets.usermanager.model.UserRegistrationLinkDto;

import jakarta.persistence.EntityManager;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class RegistrationLinkDaoImpl implements RegistrationLinkDao,
        ConversionJpaDaoSupport<RegistrationLinkDto, RegistrationLinkEntity, Integer> {


  private final EntityManager entityManager;

  private final RegistrationLinkConverter registrationLinkConverter;

  @Autowired
  public RegistrationLinkDaoImpl(EntityManager entityManager,
      RegistrationLinkConverter registrationLinkConverter) {
    this.entityManager = entityManager;
    this.registrationLinkConverter = registrationLinkConverter;
  }

  @Override
  public RegistrationLinkEntity convertTo(RegistrationLinkDto source) {
    return registrationLinkConverter.convertDtoToEntity(source);
  }

  @Override
  public RegistrationLinkDto convertFrom(RegistrationLinkEntity source) {
    return registrationLinkConverter.convertEntityToDto(source);
  }

  /**
   * Only the group's id is copied into the entity used for the comparison. The group argument must
   * not be null, because its id is read before the query runs.
   */
  @Override
  public List<GroupRegistrationLinkDto> getLinksByGroup(GroupDto group) {
    QuerySpec qs = new QuerySpec();
    qs.addConstraint(ConstraintBuilder.of("group")
        .equal(GroupEntity.builder().id(group.getId()).build()));
    return filter(qs);
  }

  @Override
  public List<AuthorityRegistrationLinkDto> getLinksByAuthority(
      AuthorityDto authority) {
    QuerySpec qs = new QuerySpec();
    qs.addConstraint(ConstraintBuilder.of("authority").equal(
        AuthorityEntity.builder().id(authority.getId()).name(authority.getName())
            .build()));
    return filter(qs);
  }

  @Override
  public List<RegistrationLinkDto> getLinksByUser(UserDto user) {
    QuerySpec qs = new QuerySpec();
    qs.addConstraint(ConstraintBuilder.of("user").equal(
        UserEntity.builder().id(user.getId()).username(user.getUsername())
            .enabled(true).build()));
    return filter(qs);
  }

  /**
   * Fetches every link of the user, then keeps only those that are UserRegistrationLinkDto
   * instances. For a user with one registration link and one password-change link, this returns
   * one element. Stream.toList gives an unmodifiable list, so callers cannot add to it.
   */
  @Override
  public List<UserRegistrationLinkDto> getRegistrationLinksByUser(
      UserDto user) {
    QuerySpec qs = new QuerySpec();
    qs.addConstraint(ConstraintBuilder.of("user").equal(
        UserEntity.builder().id(user.getId()).username(user.getUsername())
            .enabled(true).build()));
    List<? extends RegistrationLinkDto> list = filter(qs);
    return (List<UserRegistrationLinkDto>) list.stream().filter(p -> p instanceof UserRegistrationLinkDto)
        .toList();
  }

  /**
   * Runs the same user query but keeps only PasswordChangeDto instances. With the example above,
   * it returns just the password-change link.
   */
  @Override
  public List<PasswordChangeDto> getPasswordChangesByUser(UserDto user) {
    QuerySpec qs = new QuerySpec();
    qs.addConstraint(ConstraintBuilder.of("user").equal(
        UserEntity.builder().id(user.getId()).username(user.getUsername())
            .enabled(true).build()));
    List<? extends RegistrationLinkDto> list = filter(qs);
    return (List<PasswordChangeDto>) list.stream().filter(p -> p instanceof PasswordChangeDto).toList();
  }

  /**
   * Finds a link of any subtype by its exact code via the single-result helper, and returns empty
   * when no link has that code.
   */
  @Override
  public Optional<RegistrationLinkDto> findByCode(String code) {
    QuerySpec qs = new QuerySpec();
    qs.addConstraint(ConstraintBuilder.of("code").equal(code));
    return filterWithSingleResult(qs);
  }

  @Override
  public EntityManager getEntityManager() {
    return this.entityManager;
  }
}
