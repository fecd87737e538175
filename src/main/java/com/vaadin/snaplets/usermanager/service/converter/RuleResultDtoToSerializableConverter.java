/*
 * Rebuilds a Passay RuleResult from a RuleResultDto. The valid flag is copied directly, and the
 * details and the metadata are each handed to their own injected DTO-to-Passay converter.
 */
package com.vaadin.snaplets.usermanager.service.converter;

import com.vaadin.snaplets.usermanager.model.RuleResultDto;

import org.passay.RuleResult;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class RuleResultDtoToSerializableConverter implements Converter<RuleResultDto, RuleResult> {

  private final RuleResultDetailDtoToSerializableConverter rrdConverter;
  private final RuleResultMetadataDtoToSerializableConverter rrmConverter;

  @Autowired
  public RuleResultDtoToSerializableConverter(
      RuleResultDetailDtoToSerializableConverter rrdConverter,
      RuleResultMetadataDtoToSerializableConverter rrmConverter) {
    this.rrdConverter = rrdConverter;
    this.rrmConverter = rrmConverter;
  }

  @Override
  public RuleResult convert(RuleResultDto source) {
    RuleResult rr = new RuleResult();
    rr.setValid(source.isValid());
    // The details map one to one and keep their order, so two detail DTOs give two
    // RuleResultDetails, and an empty list gives an empty list.
    rr.setDetails(source.getDetailsDto().stream().map(rrdConverter::convert).toList());
    rr.setMetadata(rrmConverter.convert(source.getMetadataDto()));
    return rr;
  }

}
