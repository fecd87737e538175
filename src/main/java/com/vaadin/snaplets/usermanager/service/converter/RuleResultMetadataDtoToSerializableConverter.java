/*
 * Turns a RuleResultMetadataDto into a Passay RuleResultMetadata by merging the DTO into a newly
 * created instance.
 */
package com.vaadin.snaplets.usermanager.service.converter;

import com.vaadin.snaplets.usermanager.model.RuleResultMetadataDto;

import org.passay.RuleResultMetadata;
import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class RuleResultMetadataDtoToSerializableConverter implements
    Converter<RuleResultMetadataDto, RuleResultMetadata> {

  @Override
  public RuleResultMetadata convert(RuleResultMetadataDto source) {
    RuleResultMetadata rrm = new RuleResultMetadata();
    // The result starts out empty and is filled only by merge, so the caller gets a new object and
    // never the DTO itself.
    rrm.merge(source);
    return rrm;
  }

}
