/*
 * Gives access rules a store that reads and writes them as AccessRuleDto, with AccessRuleConverter
 * mapping between DTO and entity and the backendcore support supplying filter and findAll over the
 * EntityManager from getEntityManager. Most lookups build a QuerySpec and pass it to filter. URL
 * matching instead loads every rule and tests each regex in memory.
 */
package com.vaadin.snaplets.usermanager.dao.jpa;

import com.flowingcode.backendcore.dao.jpa.ConversionJpaDaoSupport;
import com.flowingcode.backendcore.model.ConstraintBuilder;
import com.flowingcode.backendcore.model.QuerySpec;
import com.vaadin.snaplets.usermanager.dao.AccessRuleDao;
import com.vaadin.snaplets.usermanager.dao.converter.AccessRuleConverter;
import com.vaadin.snaplets.usermanager.entities.AccessRuleEntity;
import com.vaadin.snaplets.usermanager.model.AccessRuleDto;
import com.vaadin.snaplets.usermanager.model.RuleType;

import jakarta.persistence.EntityManager;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class AccessRuleDaoImpl implements
        AccessRuleDao, ConversionJpaDaoSupport<AccessRuleDto, AccessRuleEntity, Integer> {

    final EntityManager entityManager;
    final AccessRuleConverter accessRuleConverter;

    @Autowired
    public AccessRuleDaoImpl(EntityManager entityManager,
                             AccessRuleConverter accessRuleConverter) {
        this.entityManager = entityManager;
        this.accessRuleConverter = accessRuleConverter;
    }

    @Override
    public AccessRuleEntity convertTo(AccessRuleDto source) {
        return accessRuleConverter.convertDtoToEntity(source);
    }

    @Override
    public AccessRuleDto convertFrom(AccessRuleEntity source) {
        return accessRuleConverter.convertEntityToDto(source);
    }

    /**
     * Keeps each rule whose pattern matches the whole URL, since String.matches anchors both ends.
     * For example, the pattern /admin/.* accepts /admin/users, while the pattern /admin rejects
     * it. A pattern that is not valid regex throws PatternSyntaxException, and a null url throws
     * as well.
     */
    @Override
    public List<AccessRuleDto> findByUrl(String url) {
        return findAll().stream().filter(rule -> url.matches(rule.getUrlRegexPattern())).toList();
    }

    /**
     * Sorts by priority descending and takes only the first, so priorities 2, 5 and 9 give 9. With
     * no rules stored it returns 0.
     */
    @Override
    public int getLastPriority() {
        QuerySpec qs = new QuerySpec();
        qs.addOrder("priority", QuerySpec.Order.DESC);
        return filter(qs).stream().findFirst().map(AccessRuleDto::getPriority).orElse(0);
    }

    @Override
    public List<AccessRuleDto> findSimpleRules() {
        QuerySpec qs = new QuerySpec();
        qs.addConstraint(ConstraintBuilder.of("type").equal(RuleType.SIMPLE));
        qs.addOrder("priority", QuerySpec.Order.ASC);
        return filter(qs);
    }

    @Override
    public EntityManager getEntityManager() {
        return this.entityManager;
    }

}
