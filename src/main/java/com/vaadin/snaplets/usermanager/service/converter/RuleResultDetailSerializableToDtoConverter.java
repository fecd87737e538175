/*
 * Converts a Passay RuleResultDetail into a RuleResultDetailDto, passing its error codes and
 * parameters to the DTO constructor.
 */
package com.vaadin.snaplets.usermanager.service.converter;

import com.vaadin.snaplets.usermanager.model.RuleResultDetailDto;

import org.passay.RuleResultDetail;
import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class RuleResultDetailSerializableToDtoConverter implements
    Converter<RuleResultDetail, RuleResultDetailDto> {

  @Override
  public RuleResultDetailDto convert(RuleResultDetail source) {
    return new RuleResultDetailDto(source.getErrorCodes(), source.getParameters());
  }

}
