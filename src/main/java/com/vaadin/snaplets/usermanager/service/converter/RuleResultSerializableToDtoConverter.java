/*
 * Turns a Passay RuleResult into a RuleResultDto. The valid flag is copied directly, and the
 * details and the metadata are each handed to their own injected Passay-to-DTO converter.
 */
package com.vaadin.snaplets.usermanager.service.converter;

import com.vaadin.snaplets.usermanager.model.RuleResultDto;

import org.passay.RuleResult;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class RuleResultSerializableToDtoConverter implements Converter<RuleResult, RuleResultDto> {

  private final RuleResultDetailSerializableToDtoConverter rrdConverter;
  private final RuleResultMetadataSerializableToDtoConverter rrmConverter;

  @Autowired
  public RuleResultSerializableToDtoConverter(
      RuleResultDetailSerializableToDtoConverter rrdConverter,
      RuleResultMetadataSerializableToDtoConverter rrmConverter) {
    this.rrdConverter = rrdConverter;
    this.rrmConverter = rrmConverter;
  }

  @Override
  public RuleResultDto convert(RuleResult source) {
    RuleResultDto rr = new RuleResultDto();
    rr.setValid(source.isValid());
    // Each Passay detail becomes one DTO in the same order, and an empty detail list gives an
    // empty DTO list.
    rr.setDetailsDto(source.getDetails().stream().map(rrdConverter::convert).toList());
    rr.setMetadataDto(rrmConverter.convert(source.getMetadata()));
    return rr;
  }

}
