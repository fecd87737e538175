/*
 * Converts a RuleResultDetailDto back into a Passay RuleResultDetail, passing the DTO's error
 * codes and parameters to the constructor.
 */
package com.vaadin.snaplets.usermanager.service.converter;

import com.vaadin.snaplets.usermanager.model.RuleResultDetailDto;

import org.passay.RuleResultDetail;
import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class RuleResultDetailDtoToSerializableConverter implements
    Converter<RuleResultDetailDto, RuleResultDetail> {

  @Override
  public RuleResultDetail convert(RuleResultDetailDto source) {
    return new RuleResultDetail(source.getErrorCodes(), source.getParameters());
  }

}
