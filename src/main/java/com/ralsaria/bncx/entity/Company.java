/*
 * Serializable company record with an id, parent id, registration flag, nick name, city code and
 * uuid, read and written through getters and setters. equals and hashCode both use every field
 * except enable_register, so two companies that differ only in that flag compare equal. toString
 * returns just the nick name.
 */
package com.ralsaria.bncx.entity;

import java.io.Serializable;

public class Company implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable while the field set stays compatible.
	 */
	private static final long serialVersionUID = 5100663258235088549L;

	private int id;

	private int parent_id;

	private int enable_register;

	private String nick_name;

	private String city_code;

	private String uuid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public int getEnable_register() {
		return enable_register;
	}

	public void setEnable_register(int enable_register) {
		this.enable_register = enable_register;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((city_code == null) ? 0 : city_code.hashCode());
		result = prime * result + id;
		result = prime * result + ((nick_name == null) ? 0 : nick_name.hashCode());
		result = prime * result + parent_id;
		result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes exactly means an instance of a subclass never equals a plain Company.
		if (getClass() != obj.getClass())
			return false;
		Company other = (Company) obj;
		if (city_code == null) {
			if (other.city_code != null)
				return false;
		} else if (!city_code.equals(other.city_code))
			return false;
		if (id != other.id)
			return false;
		if (nick_name == null) {
			if (other.nick_name != null)
				return false;
		} else if (!nick_name.equals(other.nick_name))
			return false;
		if (parent_id != other.parent_id)
			return false;
		if (uuid == null) {
			if (other.uuid != null)
				return false;
		} else if (!uuid.equals(other.uuid))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Returns null when nick_name is unset.
		return nick_name;
	}

}
