package com.torrorix.activities;

/**
 * The service a screen browses. value is the number kept in the saved posts' app_mode column.
 */
public enum ActivityMode {
	INSTAGRAM(0), VINE(1);

	public final int value;

	ActivityMode(int value) {
		this.value = value;
	}
}
