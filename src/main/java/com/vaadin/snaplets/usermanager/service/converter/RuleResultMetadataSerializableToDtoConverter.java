/*
 * Turns a Passay RuleResultMetadata into a RuleResultMetadataDto by merging the source into a
 * newly created DTO.
 */
package com.vaadin.snaplets.usermanager.service.converter;

import com.vaadin.snaplets.usermanager.model.RuleResultMetadataDto;

import org.passay.RuleResultMetadata;
import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class RuleResultMetadataSerializableToDtoConverter implements
    Converter<RuleResultMetadata, RuleResultMetadataDto> {

  @Override
  public RuleResultMetadataDto convert(RuleResultMetadata source) {
    RuleResultMetadataDto rrm = new RuleResultMetadataDto();
    // The DTO starts out empty and is filled only by merge, so the returned object is never the
    // source instance.
    rrm.merge(source);
    return rrm;
  }

}
