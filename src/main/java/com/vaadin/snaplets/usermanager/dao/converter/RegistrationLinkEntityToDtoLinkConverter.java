/*
 * Maps a stored registration-link entity back to the DTO subtype matching its runtime class,
 * checking user, group, role and password-change links in that order. Each branch copies id, code
 * and expiration, derives the DTO status with calculateStatus, and converts the linked user, group
 * or role through the injected entity-to-DTO converters. The entity stores only a completed flag,
 * so ACTIVE versus EXPIRED is recomputed against the clock on every conversion. Unknown subtypes
 * raise IllegalStateException.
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

import java.time.LocalDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class RegistrationLinkEntityToDtoLinkConverter
		implements Converter<RegistrationLinkEntity, RegistrationLinkDto> {
	/**
	 * The user converter is shared by user-registration and password-change links; the group and
	 * authority converters each serve one subtype.
	 */
	final UserEntityToDtoConverter userEntityConverter;
	final GroupEntityToDtoConverter groupEntityConverter;
	final AuthorityEntityToDtoConverter authorityEntityConverter;

	@Autowired
	public RegistrationLinkEntityToDtoLinkConverter(
			GroupEntityToDtoConverter groupEntityConverter,
			AuthorityEntityToDtoConverter authorityEntityConverter, UserEntityToDtoConverter userEntityConverter) {
		this.userEntityConverter = userEntityConverter;
		this.groupEntityConverter = groupEntityConverter;
		this.authorityEntityConverter = authorityEntityConverter;
	}

	@Override
	public RegistrationLinkDto convert(RegistrationLinkEntity source) {
		if (source instanceof UserRegistrationLinkEntity userRegistrationLinkEntity) {
			return UserRegistrationLinkDto.builder().id(source.getId())
					.code(source.getCode()).expiration(source.getExpiration())
					.status(calculateStatus(source))
					.user(userEntityConverter
							.convert(userRegistrationLinkEntity.getUser()))
					.build();
		}
		if (source instanceof GroupRegistrationLinkEntity groupRegistrationLinkEntity) {
			return GroupRegistrationLinkDto.builder().id(source.getId())
					.code(source.getCode()).expiration(source.getExpiration())
					.status(calculateStatus(source))
					.group(groupEntityConverter
							.convert(groupRegistrationLinkEntity.getGroup()))
					.build();
		}
		// A role link's role is an authority entity, so it is converted by
		// AuthorityEntityToDtoConverter.
		if (source instanceof RoleRegistrationLinkEntity roleRegistrationLinkEntity) {
			return RoleRegistrationLinkDto.builder().id(source.getId())
					.code(source.getCode()).expiration(source.getExpiration())
					.status(calculateStatus(source))
					.role(authorityEntityConverter
							.convert(roleRegistrationLinkEntity.getRole()))
					.build();
		}
		// Password-change links reuse the user converter, so the DTO carries the full converted
		// user including groups and authorities.
		if (source instanceof PasswordChangeEntity passwordChangeEntity) {
			return PasswordChangeDto.builder().id(source.getId()).code(source.getCode())
					.expiration(source.getExpiration()).status(calculateStatus(source))
					.user(userEntityConverter.convert(passwordChangeEntity.getUser()))
					.build();
		}
		// Thrown when no subtype matches. A null source instead throws NullPointerException here
		// from getCode.
		throw new IllegalStateException("The converting registration link (Id: "
				+ source.getCode() + ") cannot be casted to a known class.");
	}

	/**
	 * A completed link is SUCCESS whatever its expiration; otherwise it is ACTIVE only while its
	 * expiration is strictly after now. Example: expiration 10:00 read at 09:59 gives ACTIVE, and
	 * read at exactly 10:00 or later gives EXPIRED. An uncompleted link with null expiration
	 * throws NullPointerException.
	 */
	private LinkStatus calculateStatus(RegistrationLinkEntity link) {
		if (link.isCompleted()) {
			return LinkStatus.SUCCESS;
		}
		// LocalDateTime.now() reads the system default time zone, so the stored expiration must be
		// in that zone's local time for this comparison to mean what it says.
		if (link.getExpiration().isAfter(LocalDateTime.now())) {
			return LinkStatus.ACTIVE;
		}
		return LinkStatus.EXPIRED;
	}
}
