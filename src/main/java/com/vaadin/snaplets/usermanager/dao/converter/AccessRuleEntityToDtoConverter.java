/*
 * Turns a persisted access-rule entity into a DTO, mirroring AccessRuleDtoToEntityConverter. Views
 * become specific views and pathRegex becomes the URL regex pattern. Nested authorities and views
 * are converted by the injected entity-to-DTO converters.
 */
package com.vaadin.snaplets.usermanager.dao.converter;

import com.vaadin.snaplets.usermanager.entities.AccessRuleEntity;
import com.vaadin.snaplets.usermanager.entities.AuthorityEntity;
import com.vaadin.snaplets.usermanager.model.AccessRuleDto;
import com.vaadin.snaplets.usermanager.model.AuthorityDto;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class AccessRuleEntityToDtoConverter
		implements Converter<AccessRuleEntity, AccessRuleDto> {
	private final AuthorityEntityToDtoConverter authConverter;

	private final ViewSecurityEntityToDtoConverter viewConverter;

	@Autowired
	public AccessRuleEntityToDtoConverter(AuthorityEntityToDtoConverter converter,
			ViewSecurityEntityToDtoConverter viewConverter) {
		authConverter = converter;
		this.viewConverter = viewConverter;
	}

	@Override
	public AccessRuleDto convert(AccessRuleEntity source) {
		// The view set is streamed directly and throws NullPointerException if null. The necessary
		// and disallowed authority sets tolerate null through convertSet.
		return AccessRuleDto.builder().id(source.getId())
				.priority(source.getPriority()).type(source.getType())
				.specificViews(source.getViews().stream().map(viewConverter::convert)
						.collect(Collectors.toSet()))
				.urlRegexPattern(source.getPathRegex())
				.description(source.getDescription())
				.necessaryAuthorities(
						convertSet(source.getNecessaryAuthorities()))
				.disalowedAuthorities(
						convertSet(source.getDisalowedAuthorities())).build();
	}

	/**
	 * Returns a fresh empty set for null input; otherwise converts each authority entity, and
	 * equal results merge in the collected set.
	 */
	private Set<AuthorityDto> convertSet(Set<AuthorityEntity> set) {
		if (set == null) {
			return new HashSet<>();
		}
		return set.stream().map(authConverter::convert).collect(Collectors.toSet());
	}
}
