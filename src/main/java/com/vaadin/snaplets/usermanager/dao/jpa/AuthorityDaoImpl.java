/*
 * Reads and writes authorities as AuthorityDto over JPA, with AuthorityConverter mapping each
 * entity in convertTo and convertFrom and the backendcore support supplying filter. Both lookups
 * are single-field constraints on the authority name.
 */
package com.vaadin.snaplets.usermanager.dao.jpa;

import com.flowingcode.backendcore.dao.jpa.ConversionJpaDaoSupport;
import com.flowingcode.backendcore.model.ConstraintBuilder;
import com.flowingcode.backendcore.model.QuerySpec;
import com.vaadin.snaplets.usermanager.dao.AuthorityDao;
import com.vaadin.snaplets.usermanager.dao.converter.AuthorityConverter;
import com.vaadin.snaplets.usermanager.entities.AuthorityEntity;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;

import jakarta.persistence.EntityManager;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class AuthorityDaoImpl implements AuthorityDao, ConversionJpaDaoSupport<AuthorityDto, AuthorityEntity, Integer> {

    /**
     * Returned by getEntityManager, the hook through which the backendcore helpers reach the
     * database.
     */
    private final EntityManager entityManager;

    private final AuthorityConverter authorityConverter;

    @Autowired
    public AuthorityDaoImpl(EntityManager entityManager,
            AuthorityConverter authorityConverter) {
        this.entityManager = entityManager;
        this.authorityConverter = authorityConverter;
    }

    @Override
    public AuthorityEntity convertTo(AuthorityDto source) {
        return authorityConverter.convertDtoToEntity(source);
    }

    @Override
    public AuthorityDto convertFrom(AuthorityEntity source) {
        return authorityConverter.convertEntityToDto(source);
    }

    /**
     * Takes the first of all rows whose name equals the argument, so with duplicate names the one
     * returned depends on the query's row order. No match gives an empty Optional rather than an
     * exception.
     */
    @Override
    public Optional<AuthorityDto> findByName(String authorityName) {
        QuerySpec qs = new QuerySpec();
        qs.addConstraint(ConstraintBuilder.of("name").equal(authorityName));
        List<AuthorityDto> auths = this.filter(qs);
        return auths.isEmpty() ? Optional.empty() : Optional.of(auths.get(0));
    }

    /**
     * Drops only the authority whose name equals ANONYMOUS and leaves every other authority in the
     * result.
     */
    @Override
    public List<AuthorityDto> findAllWithoutAnonymous() {
        QuerySpec qs = new QuerySpec();
        qs.addConstraint(ConstraintBuilder.of("name").notEqual("ANONYMOUS"));
        return this.filter(qs);
    }

    @Override
    public EntityManager getEntityManager() {
        return this.entityManager;
    }

}
