/*
 * Persists login records, each keyed by a series string and tied to a user, and exposes them as
 * PersistentLoginDto. Entities pass through PersistentLoginConverter in convertTo and convertFrom.
 * Queries go through the backendcore filter helper with QuerySpec constraints, reaching the
 * database through getEntityManager.
 */
package com.vaadin.snaplets.usermanager.dao.jpa;

import com.flowingcode.backendcore.dao.jpa.ConversionJpaDaoSupport;
import com.flowingcode.backendcore.model.ConstraintBuilder;
import com.flowingcode.backendcore.model.QuerySpec;
import com.vaadin.snaplets.usermanager.dao.PersistentLoginDao;
import com.vaadin.snaplets.usermanager.dao.UserDao;
import com.vaadin.snaplets.usermanager.dao.converter.PersistentLoginConverter;
import com.vaadin.snaplets.usermanager.entities.PersistentLoginEntity;
import com.vaadin.snaplets.usermanager.model.PersistentLoginDto;

import jakarta.persistence.EntityManager;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PersistentLoginDaoImpl
        implements PersistentLoginDao,
        ConversionJpaDaoSupport<PersistentLoginDto, PersistentLoginEntity, Integer> {

    private final EntityManager entityManager;

    private final PersistentLoginConverter persistentLoginConverter;

    @Autowired
    public PersistentLoginDaoImpl(EntityManager entityManager,
                                  UserDao userDao, PersistentLoginConverter persistentLoginConverter) {
        this.entityManager = entityManager;
        this.persistentLoginConverter = persistentLoginConverter;
    }

    @Override
    public PersistentLoginEntity convertTo(PersistentLoginDto source) {
        return persistentLoginConverter.convertDtoToEntity(source);
    }

    @Override
    public PersistentLoginDto convertFrom(PersistentLoginEntity source) {
        return persistentLoginConverter.convertEntityToDto(source);
    }

    /**
     * Returns the first row whose series equals the argument, or an empty Optional when none does.
     * If several rows share a series, which one comes back depends on the query's order.
     */
    @Override
    public Optional<PersistentLoginDto> findBySeries(String series) {
        QuerySpec qs = new QuerySpec();
        qs.addConstraint(ConstraintBuilder.of("series").equal(series));
        List<PersistentLoginDto> pls = this.filter(qs);
        return pls.isEmpty() ? Optional.empty() : Optional.of(pls.get(0));
    }

    /**
     * The dotted path user.username follows the login's user association, so the constraint
     * matches on the linked user's username. A user with no logins yields an empty list.
     */
    @Override
    public List<PersistentLoginDto> findByUsername(String username) {
        QuerySpec qs = new QuerySpec();
        qs.addConstraint(ConstraintBuilder.of("user.username").equal(username));
        return this.filter(qs);
    }

    @Override
    public EntityManager getEntityManager() {
        return this.entityManager;
    }

}
