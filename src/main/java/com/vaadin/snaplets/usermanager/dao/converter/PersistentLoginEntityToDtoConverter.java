/*
 * Builds a persistent-login DTO from its entity, copying id, series, token and last-used time. The
 * owning user goes through UserEntityToDtoConverter, which also converts that user's groups and
 * authorities.
 */
package com.vaadin.snaplets.usermanager.dao.converter;

import com.vaadin.snaplets.usermanager.entities.PersistentLoginEntity;
import com.vaadin.snaplets.usermanager.model.PersistentLoginDto;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class PersistentLoginEntityToDtoConverter
		implements Converter<PersistentLoginEntity, PersistentLoginDto> {

	final UserEntityToDtoConverter userConverter;

	@Autowired
	public PersistentLoginEntityToDtoConverter(UserEntityToDtoConverter userConverter) {
		this.userConverter = userConverter;
	}

	@Override
	public PersistentLoginDto convert(PersistentLoginEntity source) {
		// A null user is handed to UserEntityToDtoConverter.convert, which dereferences it
		// immediately and throws NullPointerException.
		return PersistentLoginDto.builder().id(source.getId())
				.series(source.getSeries()).user(userConverter.convert(source.getUser()))
				.token(source.getToken()).lastUsed(source.getLastUsed()).build();
	}
}
