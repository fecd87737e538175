/*
 * Builds a user entity from a user DTO, copying id, username, enabled flag and last login, and
 * converting direct authorities and groups through the injected converters. Each group's own
 * authorities are converted inside GroupDtoToEntityConverter.
 */
package com.vaadin.snaplets.usermanager.dao.converter;

import com.vaadin.snaplets.usermanager.entities.UserEntity;
import com.vaadin.snaplets.usermanager.model.UserDto;

import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class UserDtoToEntityConverter implements Converter<UserDto, UserEntity> {

	final GroupDtoToEntityConverter groupDtoConverter;
	final AuthorityDtoToEntityConverter authorityDtoConverter;

	@Autowired
	public UserDtoToEntityConverter(GroupDtoToEntityConverter groupDtoConverter,
			AuthorityDtoToEntityConverter authorityDtoConverter) {
		this.groupDtoConverter = groupDtoConverter;
		this.authorityDtoConverter = authorityDtoConverter;
	}

	@Override
	public UserEntity convert(UserDto source) {
		// No encoding happens here: the DTO's already-encoded password is copied as is into the
		// entity password. Authority and group sets are streamed without null checks, so null
		// collections throw NullPointerException.
		return UserEntity.builder().id(source.getId()).username(source.getUsername())
				.password(source.getEncodedPassword()).enabled(source.isEnabled())
				.authorities(source.getUserAuthorities().stream()
						.map(authorityDtoConverter::convert).collect(Collectors.toSet()))
				.groups(source.getGroups().stream().map(groupDtoConverter::convert)
						.collect(Collectors.toSet()))
				.lastLogin(source.getLastLogin()).build();
	}
}
