/*
 * Extends the generic CrudDao for view security settings with Integer identifiers, adding an
 * Optional lookup by the view's path.
 */
package com.vaadin.snaplets.usermanager.dao;

import com.flowingcode.backendcore.dao.CrudDao;
import com.vaadin.snaplets.usermanager.model.ViewSecurityDto;

import java.util.Optional;

public interface ViewSecurityDao extends CrudDao<ViewSecurityDto, Integer> {

  Optional<ViewSecurityDto> findByViewPath(String viewPath);

}
