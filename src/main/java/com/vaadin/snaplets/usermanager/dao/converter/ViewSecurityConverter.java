/*
 * Copies a secured view's id and path between entity and DTO for AccessRuleConverter.
 */
package com.vaadin.snaplets.usermanager.dao.converter;

import com.vaadin.snaplets.usermanager.entities.ViewSecurityEntity;
import com.vaadin.snaplets.usermanager.model.ViewSecurityDto;

import org.springframework.stereotype.Component;

@Component
public class ViewSecurityConverter {

	public ViewSecurityDto convertEntityToDto(ViewSecurityEntity source) {
		return ViewSecurityDto.builder()
			.id(source.getId())
			.viewPath(source.getViewPath()!=null?source.getViewPath():"")
			.build();
	}

	public ViewSecurityEntity convertDtoToEntity(ViewSecurityDto source) {
		return ViewSecurityEntity.builder()
				.id(source.getId())
				.viewPath(source.getViewPath())
				.build();
	}

}
