/*
 * Builds a persistent-login entity from its DTO, copying id, series, token and last-used time. The
 * owning user goes through UserDtoToEntityConverter, which in turn converts that user's groups and
 * authorities.
 */
package com.vaadin.snaplets.usermanager.dao.converter;

import com.vaadin.snaplets.usermanager.entities.PersistentLoginEntity;
import com.vaadin.snaplets.usermanager.model.PersistentLoginDto;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class PersistentLoginDtoToEntityConverter
		implements Converter<PersistentLoginDto, PersistentLoginEntity> {

	final UserDtoToEntityConverter userConverter;

	@Autowired
	public PersistentLoginDtoToEntityConverter(UserDtoToEntityConverter userConverter) {
		this.userConverter = userConverter;
	}

	@Override
	public PersistentLoginEntity convert(PersistentLoginDto source) {
		// The user is passed straight to the user converter, so a null user reaches
		// UserDtoToEntityConverter.convert and fails there on source.getId().
		return PersistentLoginEntity.builder().id(source.getId())
				.series(source.getSeries()).user(userConverter.convert(source.getUser()))
				.token(source.getToken()).lastUsed(source.getLastUsed()).build();
	}
}
