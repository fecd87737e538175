/*
 * Extends the generic CrudDao for authorities with Integer identifiers, adding an Optional lookup
 * by name and a listing that leaves out anonymous.
 */
package com.vaadin.snaplets.usermanager.dao;

import com.flowingcode.backendcore.dao.CrudDao;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;

import java.util.List;
import java.util.Optional;

public interface AuthorityDao extends CrudDao<AuthorityDto, Integer> {

  Optional<AuthorityDto> findByName(String name);

  List<AuthorityDto> findAllWithoutAnonymous();

}
