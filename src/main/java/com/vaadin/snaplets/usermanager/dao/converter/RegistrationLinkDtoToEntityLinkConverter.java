/*
 * Maps a registration-link DTO onto the matching entity subtype by testing its runtime class
 * against user, group, role and password-change links in turn; the first match builds the entity.
 * Every branch copies id, code and expiration, turns the DTO status into a completed flag, and
 * converts the single linked object with the injected user, group or authority converter. A source
 * of any other class ends in IllegalStateException.
 */
package com.vaadin.snaplets.usermanager.dao.converter;

import com.vaadin.snaplets.usermanager.entities.GroupRegistrationLinkEntity;
import com.vaadin.snaplets.usermanager.entities.PasswordChangeEntity;
import com.vaadin.snaplets.usermanager.entities.RegistrationLinkEntity;
import com.vaadin.snaplets.usermanager.entities.RoleRegistrationLinkEntity;
import com.vaadin.snaplets.usermanager.entities.UserRegistrationLinkEntity;
import com.vaadin.snaplets.usermanager.model.GroupRegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.LinkStatus;
import com.vaadin.snaplets.usermanager.model.PasswordChangeDto;
import com.vaadin.snaplets.usermanager.model.RegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.RoleRegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.UserRegistrationLinkDto;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class RegistrationLinkDtoToEntityLinkConverter
		implements Converter<RegistrationLinkDto, RegistrationLinkEntity> {

	/**
	 * The user converter serves both user-registration and password-change links; the group and
	 * authority converters each serve one subtype.
	 */
	final UserDtoToEntityConverter userDtoConverter;
	final GroupDtoToEntityConverter groupDtoConverter;
	final AuthorityDtoToEntityConverter authorityDtoConverter;

	@Autowired
	public RegistrationLinkDtoToEntityLinkConverter(
			GroupDtoToEntityConverter groupDtoConverter,
			AuthorityDtoToEntityConverter authorityDtoConverter, UserDtoToEntityConverter userDtoConverter) {
		this.userDtoConverter = userDtoConverter;
		this.groupDtoConverter = groupDtoConverter;
		this.authorityDtoConverter = authorityDtoConverter;
	}

	@Override
	public RegistrationLinkEntity convert(RegistrationLinkDto source) {
		if (source instanceof UserRegistrationLinkDto userRegistrationLinkDto) {
			// Only LinkStatus.SUCCESS becomes completed=true. ACTIVE and EXPIRED both store false,
			// so the distinction between them is not persisted. A null status throws
			// NullPointerException from equals.
			return UserRegistrationLinkEntity.builder().id(source.getId())
					.code(source.getCode()).expiration(source.getExpiration())
					.completed(source.getStatus().equals(LinkStatus.SUCCESS))
					.user(userDtoConverter.convert(userRegistrationLinkDto.getUser()))
					.build();
		}
		if (source instanceof GroupRegistrationLinkDto groupRegistrationLinkDto) {
			return GroupRegistrationLinkEntity.builder().id(source.getId())
					.code(source.getCode()).expiration(source.getExpiration())
					.completed(source.getStatus().equals(LinkStatus.SUCCESS))
					.group(groupDtoConverter
							.convert(groupRegistrationLinkDto.getGroup()))
					.build();
		}
		// A role link carries an authority, so the role goes through AuthorityDtoToEntityConverter
		// rather than a dedicated role converter.
		if (source instanceof RoleRegistrationLinkDto roleRegistrationLinkDto) {
			return RoleRegistrationLinkEntity.builder().id(source.getId())
					.code(source.getCode()).expiration(source.getExpiration())
					.completed(source.getStatus().equals(LinkStatus.SUCCESS))
					.role(authorityDtoConverter
							.convert(roleRegistrationLinkDto.getRole()))
					.build();
		}
		// Password-change links share the user-link shape and reuse the user converter, which also
		// converts the user's groups and authorities.
		if (source instanceof PasswordChangeDto passwordChangeDto) {
			return PasswordChangeEntity.builder().id(source.getId()).code(source.getCode())
					.expiration(source.getExpiration())
					.completed(source.getStatus().equals(LinkStatus.SUCCESS))
					.user(userDtoConverter.convert(passwordChangeDto.getUser()))
					.build();
		}
		// Reached when source matches none of the four subtypes, and the message carries the link
		// code. A null source fails every instanceof test and throws NullPointerException here
		// from getCode.
		throw new IllegalStateException("The converting registration link (Id: "
				+ source.getCode() + ") cannot be casted to a known class.");
	}
}
