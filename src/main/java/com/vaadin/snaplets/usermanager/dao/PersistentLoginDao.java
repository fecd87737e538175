/*
 * Extends the generic CrudDao for persistent-login records with Integer identifiers. A series
 * string finds at most one record, returned as an Optional, while a username can match several,
 * returned as a list.
 */
package com.vaadin.snaplets.usermanager.dao;

import com.flowingcode.backendcore.dao.CrudDao;
import com.vaadin.snaplets.usermanager.model.PersistentLoginDto;

import java.util.List;
import java.util.Optional;

public interface PersistentLoginDao extends CrudDao<PersistentLoginDto, Integer> {

  Optional<PersistentLoginDto> findBySeries(String series);

  List<PersistentLoginDto> findByUsername(String username);

}
