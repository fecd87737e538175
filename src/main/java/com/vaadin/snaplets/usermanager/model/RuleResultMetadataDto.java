package com.vaadin.snaplets.usermanager.model;

import org.passay.RuleResultMetadata;

/**
 * The metadata counts of a password validation.
 */
public class RuleResultMetadataDto extends RuleResultMetadata {
}
