/*
 * Builds a view security DTO from its entity by copying only the view path and view name through
 * the DTO builder; Spring registers it as a component bean.
 */
package com.vaadin.snaplets.usermanager.dao.converter;

import com.vaadin.snaplets.usermanager.entities.ViewSecurityEntity;
import com.vaadin.snaplets.usermanager.model.ViewSecurityDto;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class ViewSecurityEntityToDtoConverter
        implements Converter<ViewSecurityEntity, ViewSecurityDto> {
    @Override
    public ViewSecurityDto convert(ViewSecurityEntity source) {
        return ViewSecurityDto.builder()
                .viewPath(source.getViewPath())
                .viewName(source.getViewName())
                .build();
    }
}
