/*
 * Builds a user DTO from a user entity, copying id, username, enabled flag and last login, and
 * exposing the stored password as encodedPassword. Direct authorities and groups are converted
 * through the injected entity-to-DTO converters. Persistent-login and registration-link
 * conversions reach users through this bean.
 */
package com.vaadin.snaplets.usermanager.dao.converter;

import com.vaadin.snaplets.usermanager.entities.UserEntity;
import com.vaadin.snaplets.usermanager.model.UserDto;

import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class UserEntityToDtoConverter implements Converter<UserEntity, UserDto> {

	final GroupEntityToDtoConverter groupEntityConverter;
	final AuthorityEntityToDtoConverter authorityEntityConverter;

	@Autowired
	public UserEntityToDtoConverter(GroupEntityToDtoConverter groupEntityConverter,
			AuthorityEntityToDtoConverter authorityEntityConverter) {
		this.groupEntityConverter = groupEntityConverter;
		this.authorityEntityConverter = authorityEntityConverter;
	}

	@Override
	public UserDto convert(UserEntity source) {
		// The password is passed through unchanged, never decoded. Authorities and groups are
		// streamed without null checks, so null collections throw NullPointerException. Equal
		// converted elements merge within each set.
		return UserDto.builder().id(source.getId()).username(source.getUsername())
				.encodedPassword(source.getPassword()).enabled(source.getEnabled())
				.userAuthorities(source.getAuthorities().stream()
						.map(authorityEntityConverter::convert)
						.collect(Collectors.toSet()))
				.groups(source.getGroups().stream().map(groupEntityConverter::convert)
						.collect(Collectors.toSet()))
				.lastLogin(source.getLastLogin()).build();
	}
}
