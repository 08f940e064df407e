/*
 * Carries the logout message text; it is null when the data has no message.
 */
package com.ralsaria.bncx.entity;

/**
 * The data of push type 5, the forced logout.
 */
public class LoginOut {

	private String message;

	public String getMessage() {
		return message;
	}
}
