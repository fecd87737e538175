/*
 * Creates a view-security entity carrying only the DTO's view path and view name, with no id or
 * other fields set. Access-rule conversion calls this once per specific view.
 */
package com.vaadin.snaplets.usermanager.dao.converter;

import com.vaadin.snaplets.usermanager.entities.ViewSecurityEntity;
import com.vaadin.snaplets.usermanager.model.ViewSecurityDto;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class ViewSecurityDtoToEntityConverter implements Converter<ViewSecurityDto, ViewSecurityEntity> {
    @Override
    public ViewSecurityEntity convert(ViewSecurityDto source) {
        return ViewSecurityEntity.builder().viewPath(source.getViewPath()).viewName(source.getViewName()).build();
    }
}
