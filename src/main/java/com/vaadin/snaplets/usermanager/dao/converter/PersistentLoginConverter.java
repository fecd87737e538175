/*
 * Converts remembered-login records between entity and DTO. The id, series, token and last-used
 * time are copied unchanged, and the owning user goes through UserConverter, which in turn
 * converts that user's authorities and groups.
 */
package com.vaadin.snaplets.usermanager.dao.converter;

import com.vaadin.snaplets.usermanager.entities.PersistentLoginEntity;
import com.vaadin.snaplets.usermanager.model.PersistentLoginDto;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PersistentLoginConverter {

	final UserConverter userConverter;
	
	@Autowired
	public PersistentLoginConverter(UserConverter userConverter) {
		this.userConverter = userConverter;
	}
	
	public PersistentLoginDto convertEntityToDto(PersistentLoginEntity source) {
		return PersistentLoginDto.builder()
				.id(source.getId())
				.series(source.getSeries())
				.user(userConverter.convertEntityToDto(source.getUser()))
				.token(source.getToken())
				.lastUsed(source.getLastUsed())
				.build();
	}
	
	public PersistentLoginEntity convertDtoToEntity(PersistentLoginDto source) {
		return PersistentLoginEntity.builder()
				.id(source.getId())
				.series(source.getSeries())
				.user(userConverter.convertDtoToEntity(source.getUser()))
				.token(source.getToken())
				.lastUsed(source.getLastUsed())
				.build();
	}

}
