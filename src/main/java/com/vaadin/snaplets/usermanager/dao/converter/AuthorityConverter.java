/*
 * Copies an authority's id and name between entity and DTO. It holds no state and is the leaf
 * converter that the access rule, group, user and registration link converters call.
 */
package com.vaadin.snaplets.usermanager.dao.converter;

import com.vaadin.snaplets.usermanager.entities.AuthorityEntity;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;

import org.springframework.stereotype.Component;

@Component
public class AuthorityConverter {

	public AuthorityDto convertEntityToDto(AuthorityEntity source) {
		return AuthorityDto.builder()
			.id(source.getId())
			.name(source.getName())
			.build();
	}
	
	public AuthorityEntity convertDtoToEntity(AuthorityDto source) {
		return AuthorityEntity.builder()
				.id(source.getId())
				.name(source.getName())
				.build();
	}

}
