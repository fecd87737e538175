/*
 * Converts users between entity and DTO, copying the id, username, encoded password, enabled flag
 * and last login. The user's directly granted authorities and groups are rebuilt as new sets
 * through AuthorityConverter and GroupConverter, and each group brings its own authorities along.
 */
package com.vaadin.snaplets.usermanager.dao.converter;

import com.vaadin.snaplets.usermanager.entities.UserEntity;
import com.vaadin.snaplets.usermanager.model.UserDto;

import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserConverter {

	final GroupConverter groupConverter;
	final AuthorityConverter authorityConverter;

	@Autowired
	public UserConverter(GroupConverter groupConverter, AuthorityConverter authorityConverter) {
		this.groupConverter = groupConverter;
		this.authorityConverter = authorityConverter;
	}

	public UserDto convertEntityToDto(UserEntity source) {
		return UserDto.builder()
			.id(source.getId())
			.username(source.getUsername())
			.encodedPassword(source.getPassword())
			.enabled(source.getEnabled())
			.userAuthorities(source.getAuthorities().stream().map(authorityConverter::convertEntityToDto).collect(Collectors.toSet()))
			.groups(source.getGroups().stream().map(groupConverter::convertEntityToDto).collect(Collectors.toSet()))
			.lastLogin(source.getLastLogin())
			.build();
	}

	public UserEntity convertDtoToEntity(UserDto source) {
		return UserEntity.builder()
				.id(source.getId())
				.username(source.getUsername())
				.password(source.getEncodedPassword())
				.enabled(source.isEnabled())
				.authorities(source.getUserAuthorities().stream().map(authorityConverter::convertDtoToEntity).collect(Collectors.toSet()))
				.groups(source.getGroups().stream().map(groupConverter::convertDtoToEntity).collect(Collectors.toSet()))
				.lastLogin(source.getLastLogin())
				.build();
	}
}
