/*
 * Converts groups between entity and DTO by copying the id and name and mapping each granted
 * authority through AuthorityConverter into a new set.
 */
package com.vaadin.snaplets.usermanager.dao.converter;

import com.vaadin.snaplets.usermanager.entities.GroupEntity;
import com.vaadin.snaplets.usermanager.model.GroupDto;

import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GroupConverter {

	final AuthorityConverter authConverter;
	
	@Autowired
	public GroupConverter(AuthorityConverter authConverter) {
		this.authConverter = authConverter;
	}
	
	public GroupDto convertEntityToDto(GroupEntity source) {
		return GroupDto.builder()
				.id(source.getId())
				.name(source.getName())
				.authorities(source.getAuthorities().stream().map(authConverter::convertEntityToDto).collect(Collectors.toSet()))
				.build();
	}

	public GroupEntity convertDtoToEntity(GroupDto source) {
		return GroupEntity.builder()
				.id(source.getId())
				.name(source.getName())
				.authorities(source.getAuthorities().stream().map(authConverter::convertDtoToEntity).collect(Collectors.toSet()))
				.build();
	}

}
