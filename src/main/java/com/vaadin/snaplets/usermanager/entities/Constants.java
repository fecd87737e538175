/*
 * Holds the table-name prefix that the user manager entities share.
 */
package com.vaadin.snaplets.usermanager.entities;

public class Constants {

	public static final String TABLE_PREFIX = "um_";

	private Constants() {
		// Empty constructor
	}
}
