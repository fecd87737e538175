/*
 * Extends the generic CrudDao for groups with Integer identifiers, adding a name lookup that
 * yields an Optional.
 */
package com.vaadin.snaplets.usermanager.dao;

import com.flowingcode.backendcore.dao.CrudDao;
import com.vaadin.snaplets.usermanager.model.GroupDto;

import java.util.Optional;

public interface GroupDao extends CrudDao<GroupDto, Integer> {

  Optional<GroupDto> findByName(String name);

}
