/*
 * Turns an access-rule DTO into its persistence entity. Each nested authority goes through
 * AuthorityDtoToEntityConverter and each view through ViewSecurityDtoToEntityConverter, both
 * injected by Spring. Scalar fields copy across under renamed properties: specific views become
 * views and the URL regex pattern becomes pathRegex.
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
public class AccessRuleDtoToEntityConverter
		implements Converter<AccessRuleDto, AccessRuleEntity> {
	private final AuthorityDtoToEntityConverter authConverter;

	private final ViewSecurityDtoToEntityConverter viewConverter;

	@Autowired
	public AccessRuleDtoToEntityConverter(AuthorityDtoToEntityConverter authConverter,
			ViewSecurityDtoToEntityConverter viewConverter) {
		this.authConverter = authConverter;
		this.viewConverter = viewConverter;
	}

	@Override
	public AccessRuleEntity convert(AccessRuleDto source) {
		// Specific views are streamed without a null check, so a null view set throws
		// NullPointerException. Both authority sets go through convertSet instead.
		return AccessRuleEntity.builder().id(source.getId())
				.priority(source.getPriority()).type(source.getType())
				.views(source.getSpecificViews().stream().map(viewConverter::convert)
						.collect(Collectors.toSet()))
				.pathRegex(source.getUrlRegexPattern())
				.description(source.getDescription())
				.necessaryAuthorities(
						convertSet(source.getNecessaryAuthorities()))
				.disalowedAuthorities(
						convertSet(source.getDisalowedAuthorities())).build();
	}

	/**
	 * Returns a new empty HashSet for null, so neither authority set on the entity ends up null.
	 * Converted entities that are equal collapse into one element.
	 */
	private Set<AuthorityEntity> convertSet(Set<AuthorityDto> set) {
		if (set == null) {
			return new HashSet<>();
		}
		return set.stream().map(authConverter::convert).collect(Collectors.toSet());
	}
}
