/*
 * Builds a group entity from a group DTO, copying id and name and converting each authority
 * through the injected AuthorityDtoToEntityConverter.
 */
package com.vaadin.snaplets.usermanager.dao.converter;

import com.vaadin.snaplets.usermanager.entities.GroupEntity;
import com.vaadin.snaplets.usermanager.model.GroupDto;

import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class GroupDtoToEntityConverter implements Converter<GroupDto, GroupEntity> {

	final AuthorityDtoToEntityConverter authConverter;

	@Autowired
	public GroupDtoToEntityConverter(AuthorityDtoToEntityConverter authConverter) {
		this.authConverter = authConverter;
	}

	@Override
	public GroupEntity convert(GroupDto source) {
		// The authority set is streamed without a null guard, so a DTO with null authorities
		// throws NullPointerException. Equal converted authorities merge into one set element.
		return GroupEntity.builder().id(source.getId()).name(source.getName())
				.authorities(source.getAuthorities().stream().map(authConverter::convert)
						.collect(Collectors.toSet()))
				.build();
	}
}
