/*
 * Holds read-only notice fields that Gson fills, so the whole object can be passed between
 * components.
 */
package com.ralsaria.bncx.entity;

import java.io.Serializable;

/**
 * A notice: an item of the notice list, or the data of push type 4 (type 1 text, 2 voice). It
 * travels in Intents, so it is Serializable.
 */
public class Notify implements Serializable {

	/**
	 * The fixed id lets compatible changes to the class keep reading objects serialized earlier.
	 * Changing the id makes deserializing those objects fail.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int type;
	private String title;
	private String content;
	private String timestamp;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTimestamp() {
		return timestamp;
	}
}
