/*
 * Looks up per-view security settings as ViewSecurityDto, using ViewSecurityConverter to map
 * between DTO and entity and the backendcore single-result helper for the query. The two fields
 * are package-private and final, and both are set once by constructor injection.
 */
package com.vaadin.snaplets.usermanager.dao.jpa;

import com.flowingcode.backendcore.dao.jpa.ConversionJpaDaoSupport;
import com.flowingcode.backendcore.model.ConstraintBuilder;
import com.flowingcode.backendcore.model.QuerySpec;
import com.vaadin.snaplets.usermanager.dao.ViewSecurityDao;
import com.vaadin.snaplets.usermanager.dao.converter.ViewSecurityConverter;
import com.vaadin.snaplets.usermanager.entities.ViewSecurityEntity;
import com.vaadin.snaplets.usermanager.model.ViewSecurityDto;

import jakarta.persistence.EntityManager;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class ViewSecurityDaoImpl implements ViewSecurityDao,
        ConversionJpaDaoSupport<ViewSecurityDto, ViewSecurityEntity, Integer> {

    final EntityManager entityManager;
    final ViewSecurityConverter viewSecurityConverter;

    @Autowired
    public ViewSecurityDaoImpl(EntityManager entityManager,
                               ViewSecurityConverter viewSecurityConverter) {
        this.entityManager = entityManager;
        this.viewSecurityConverter = viewSecurityConverter;
    }

    /**
     * Matches viewPath by plain equality rather than by pattern as access rules do, so a path is
     * found only if it was stored exactly as passed in. No matching row gives an empty Optional.
     */
    @Override
    public Optional<ViewSecurityDto> findByViewPath(String viewPath) {
        QuerySpec qs = new QuerySpec();
        qs.addConstraint(ConstraintBuilder.of("viewPath").equal(viewPath));
        return filterWithSingleResult(qs);
    }

    @Override
    public ViewSecurityEntity convertTo(ViewSecurityDto source) {
        return viewSecurityConverter.convertDtoToEntity(source);
    }

    @Override
    public ViewSecurityDto convertFrom(ViewSecurityEntity source) {
        return viewSecurityConverter.convertEntityToDto(source);
    }

    @Override
    public EntityManager getEntityManager() {
        return this.entityManager;
    }
}
