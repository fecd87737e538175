/*
 * Converts access rules between their stored entity form and their DTO form, in both directions.
 * Scalar fields are copied directly, while each nested view and authority is passed one by one to
 * the injected ViewSecurityConverter and AuthorityConverter. Nested collections are rebuilt as new
 * sets, so elements that compare equal collapse into one.
 */
package com.vaadin.snaplets.usermanager.dao.converter;

import com.vaadin.snaplets.usermanager.entities.AccessRuleEntity;
import com.vaadin.snaplets.usermanager.model.AccessRuleDto;

import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AccessRuleConverter {

	/**
	 * Spring injects these through the constructor, and they are final, so they never change after
	 * construction.
	 */
	private final AuthorityConverter authConverter;
	private final ViewSecurityConverter viewConverter;
	
	@Autowired
	public AccessRuleConverter(AuthorityConverter authConverter, ViewSecurityConverter viewConverter){
		this.authConverter = authConverter;
		this.viewConverter = viewConverter;
	}
	
	public AccessRuleDto convertEntityToDto(AccessRuleEntity source) {
		return AccessRuleDto.builder()
				.id(source.getId())
				.priority(source.getPriority())
				.type(source.getType())
				.specificViews(source.getViews().stream().map(viewConverter::convertEntityToDto).collect(Collectors.toSet()))
				.urlRegexPattern(source.getPathRegex()!=null?source.getPathRegex():"")
				.description(source.getDescription()!=null?source.getDescription():"")
				.necessaryAuthorities(source.getNecessaryAuthorities().stream().map(authConverter::convertEntityToDto).collect(Collectors.toSet()))
				.disalowedAuthorities(source.getDisalowedAuthorities().stream().map(authConverter::convertEntityToDto).collect(Collectors.toSet()))
				.build();
	}

	public AccessRuleEntity convertDtoToEntity(AccessRuleDto source) {
		return AccessRuleEntity.builder()
				.id(source.getId())
				.priority(source.getPriority())
				.type(source.getType())
				.views(source.getSpecificViews().stream().map(viewConverter::convertDtoToEntity).collect(Collectors.toSet()))
				.pathRegex(source.getUrlRegexPattern())
				.description(source.getDescription())
				.necessaryAuthorities(source.getNecessaryAuthorities().stream().map(authConverter::convertDtoToEntity).collect(Collectors.toSet()))
				.disalowedAuthorities(source.getDisalowedAuthorities().stream().map(authConverter::convertDtoToEntity).collect(Collectors.toSet()))
				.build();
	}

}
