/*
 * Copies an authority entity's id and name into a new AuthorityDto; this is the shared
 * nested-authority mapper for the access-rule, group, user and registration-link entity
 * converters.
 */
package com.vaadin.snaplets.usermanager.dao.converter;

import com.vaadin.snaplets.usermanager.entities.AuthorityEntity;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class AuthorityEntityToDtoConverter
		implements Converter<AuthorityEntity, AuthorityDto> {

	@Override
	public AuthorityDto convert(AuthorityEntity source) {
		return AuthorityDto.builder().id(source.getId()).name(source.getName()).build();
	}
}
