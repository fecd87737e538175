/*
 * Copies an authority DTO's id and name into a new AuthorityEntity; the access-rule, group, user
 * and registration-link DTO converters all reuse this bean for nested authorities.
 */
package com.vaadin.snaplets.usermanager.dao.converter;

import com.vaadin.snaplets.usermanager.entities.AuthorityEntity;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class AuthorityDtoToEntityConverter implements Converter<AuthorityDto, AuthorityEntity> {
    @Override
    public AuthorityEntity convert(AuthorityDto source) {
        return AuthorityEntity.builder().id(source.getId()).name(source.getName()).build();
    }
}
