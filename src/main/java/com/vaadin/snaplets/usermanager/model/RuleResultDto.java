package com.vaadin.snaplets.usermanager.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The result of validating a password: whether it is valid, the details of what failed and the
 * metadata counts.
 */
@Getter
@Setter
public class RuleResultDto {

  private boolean valid;

  private List<RuleResultDetailDto> detailsDto;

  private RuleResultMetadataDto metadataDto;
}
