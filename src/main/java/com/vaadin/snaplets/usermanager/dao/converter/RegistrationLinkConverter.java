/*
 * Converts registration links between entity and DTO, choosing the concrete builder by runtime
 * subtype. User, group and authority links and password changes each carry one related object,
 * which is converted by the matching injected converter. The entity stores only a completed flag,
 * while the DTO carries a three-way status. Toward the DTO, the status is derived from that flag
 * and the expiration time. Toward the entity, it becomes completed only for SUCCESS. Any other
 * subtype ends in an IllegalStateException.
 */
package com.vaadin.snaplets.usermanager.dao.converter;

import com.vaadin.snaplets.usermanager.entities.AuthorityRegistrationLinkEntity;
import com.vaadin.snaplets.usermanager.entities.GroupRegistrationLinkEntity;
import com.vaadin.snaplets.usermanager.entities.PasswordChangeEntity;
import com.vaadin.snaplets.usermanager.entities.RegistrationLinkEntity;
import com.vaadin.snaplets.usermanager.entities.UserRegistrationLinkEntity;
import com.vaadin.snaplets.usermanager.model.AuthorityRegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.GroupRegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.LinkStatus;
import com.vaadin.snaplets.usermanager.model.PasswordChangeDto;
import com.vaadin.snaplets.usermanager.model.RegistrationLinkDto;
import com.vaadin.snaplets.usermanager.model.UserRegistrationLinkDto;

import java.time.LocalDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RegistrationLinkConverter {

	final UserConverter userConverter;
	final GroupConverter groupConverter;
	final AuthorityConverter authorityConverter;
	
	@Autowired
	public RegistrationLinkConverter(GroupConverter groupConverter, AuthorityConverter authorityConverter, UserConverter userConverter) {
		this.userConverter = userConverter;
		this.groupConverter = groupConverter;
		this.authorityConverter = authorityConverter;
	}
	
	public RegistrationLinkDto convertEntityToDto(RegistrationLinkEntity source) {
		// Pattern-matching instanceof binds the subtype so that its own getter can be reached,
		// while shared fields are read from source through the base type. The checks run in order
		// and the first match wins, so a subclass of one of these types is built as that type.
		if (source instanceof UserRegistrationLinkEntity userRegistrationLinkEntity) {
			return UserRegistrationLinkDto.builder()
					.id(source.getId())
					.code(source.getCode())
					.expiration(source.getExpiration())
					.status(calculateStatus(source))
					.user(userConverter.convertEntityToDto(userRegistrationLinkEntity.getUser()))
					.build();
		} else if (source instanceof GroupRegistrationLinkEntity groupRegistrationLinkEntity) {
			return GroupRegistrationLinkDto.builder()
					.id(source.getId())
					.code(source.getCode())
					.expiration(source.getExpiration())
					.status(calculateStatus(source))
					.group(groupConverter.convertEntityToDto(groupRegistrationLinkEntity.getGroup()))
					.build();
		} else if (source instanceof AuthorityRegistrationLinkEntity authorityRegistrationLinkEntity) {
			return AuthorityRegistrationLinkDto.builder()
					.id(source.getId())
					.code(source.getCode())
					.expiration(source.getExpiration())
					.status(calculateStatus(source))
					.authority(authorityConverter.convertEntityToDto(authorityRegistrationLinkEntity.getAuthority()))
					.build();
		} else if (source instanceof PasswordChangeEntity passwordChangeEntity) {
			return PasswordChangeDto.builder()
					.id(source.getId())
					.code(source.getCode())
					.expiration(source.getExpiration())
					.status(calculateStatus(source))
					.user(userConverter.convertEntityToDto(passwordChangeEntity.getUser()))
					.build();
		}
		// This is reached only when source is none of the four handled subtypes. The message
		// includes the link's code.
		throw new IllegalStateException("The converting registration link (Id: " + source.getCode() + ") cannot be casted to a known class.");
	}
	
	public RegistrationLinkEntity convertDtoToEntity(RegistrationLinkDto source) {
		if (source instanceof UserRegistrationLinkDto userRegistrationLinkDto) {
			return UserRegistrationLinkEntity.builder()
					.id(source.getId())
					.code(source.getCode())
					.expiration(source.getExpiration())
					.completed(source.getStatus().equals(LinkStatus.SUCCESS))
					.user(userConverter.convertDtoToEntity(userRegistrationLinkDto.getUser()))
					.build();
		} else if (source instanceof GroupRegistrationLinkDto groupRegistrationLinkDto) {
			return GroupRegistrationLinkEntity.builder()
					.id(source.getId())
					.code(source.getCode())
					.expiration(source.getExpiration())
					.completed(source.getStatus().equals(LinkStatus.SUCCESS))
					.group(groupConverter.convertDtoToEntity(groupRegistrationLinkDto.getGroup()))
					.build();
		} else if (source instanceof AuthorityRegistrationLinkDto authorityRegistrationLinkDto) {
			return AuthorityRegistrationLinkEntity.builder()
					.id(source.getId())
					.code(source.getCode())
					.expiration(source.getExpiration())
					.completed(source.getStatus().equals(LinkStatus.SUCCESS))
					.authority(authorityConverter.convertDtoToEntity(authorityRegistrationLinkDto.getAuthority()))
					.build();
		}  else if (source instanceof PasswordChangeDto passwordChangeDto) {
			return PasswordChangeEntity.builder()
					.id(source.getId())
					.code(source.getCode())
					.expiration(source.getExpiration())
					.completed(source.getStatus().equals(LinkStatus.SUCCESS))
					.user(userConverter.convertDtoToEntity(passwordChangeDto.getUser()))
					.build();
		}
		// This is the same fallback as in the entity-to-DTO direction, here for DTO subtypes that
		// are not handled.
		throw new IllegalStateException("The converting registration link (Id: " + source.getCode() + ") cannot be casted to a known class.");
	}
	
	/**
	 * Derives the DTO status by checking completion first and the clock second, so a completed
	 * link reads as SUCCESS even after its expiration has passed.
	 */
	private LinkStatus calculateStatus(RegistrationLinkEntity link) {
		if (link.isCompleted()) {
			return LinkStatus.SUCCESS;
		}
		// isAfter is strict. With an expiration of 10:00, a link is EXPIRED when now is exactly
		// 10:00 and ACTIVE at 09:59. The result depends on when the conversion runs, so the same
		// entity can read differently on later calls.
		if (link.getExpiration().isAfter(LocalDateTime.now())) {
			return LinkStatus.ACTIVE;
		}
		return LinkStatus.EXPIRED;
	}
}
