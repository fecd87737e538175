package com.vaadin.snaplets.usermanager.service;

import com.flowingcode.backendcore.service.CrudService;
import com.vaadin.snaplets.usermanager.model.GroupDto;
import com.vaadin.snaplets.usermanager.model.UserDto;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Service for groups, keyed by Integer ids. The count map uses GroupDto as key, so lookups depend
 * on its equals and hashCode. The two-argument save stores the group and assigns the users
 * together.
 */
public interface GroupService extends CrudService<GroupDto, Integer> {

  /**
   * Get the total number of users connected to every group
   *
   * @return a Map with <(Group, NumberOfUsers)>
   */
  Map<GroupDto, Integer> getUserCountPerGroup();

  /**
   * Find a group by its name
   *
   * @param name the name to search by
   * @return an Optional<GroupDto> with the group entity if found or empty if not found
   */
  Optional<GroupDto> findByName(String name);

  /**
   * save a group and assign a set of users
   *
   * @param groupDto to save
   * @param affiliatedUsers users
   * @return id of saved group
   */
  Integer save(GroupDto groupDto, Set<UserDto> affiliatedUsers);
}
