package com.vaadin.snaplets.usermanager.model;

/**
 * State of a link, worked out from its completion and expiration.
 */
public enum LinkStatus {
  ACTIVE, SUCCESS, EXPIRED
}
