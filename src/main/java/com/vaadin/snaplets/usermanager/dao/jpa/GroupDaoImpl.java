/*
 * Gives groups a JPA-backed store that speaks GroupDto, with GroupConverter translating in both
 * directions. The backendcore support runs the queries through the EntityManager returned by
 * getEntityManager.
 */
package com.vaadin.snaplets.usermanager.dao.jpa;

import com.flowingcode.backendcore.dao.jpa.ConversionJpaDaoSupport;
import com.flowingcode.backendcore.model.ConstraintBuilder;
import com.flowingcode.backendcore.model.QuerySpec;
import com.vaadin.snaplets.usermanager.dao.GroupDao;
import com.vaadin.snaplets.usermanager.dao.converter.GroupConverter;
import com.vaadin.snaplets.usermanager.entities.GroupEntity;
import com.vaadin.snaplets.usermanager.model.GroupDto;

import jakarta.persistence.EntityManager;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class GroupDaoImpl implements GroupDao,
        ConversionJpaDaoSupport<GroupDto, GroupEntity, Integer> {

  private final EntityManager entityManager;

  private final GroupConverter groupConverter;

  @Autowired
  public GroupDaoImpl(EntityManager entityManager,
      GroupConverter groupConverter) {
    this.entityManager = entityManager;
    this.groupConverter = groupConverter;
  }

  @Override
  public GroupEntity convertTo(GroupDto source) {
    return groupConverter.convertDtoToEntity(source);
  }

  @Override
  public GroupDto convertFrom(GroupEntity source) {
    return groupConverter.convertEntityToDto(source);
  }

  /**
   * Looks the group up by exact name through filterWithSingleResult, which yields an Optional that
   * is empty when no group carries that name. Unlike the authority lookup, it does not itself pick
   * the first element of a list.
   */
  @Override
  public Optional<GroupDto> findByName(String groupName) {
    QuerySpec qs = new QuerySpec();
    qs.addConstraint(ConstraintBuilder.of("name").equal(groupName));
    return filterWithSingleResult(qs);
  }

  @Override
  public EntityManager getEntityManager() {
    return this.entityManager;
  }
}
