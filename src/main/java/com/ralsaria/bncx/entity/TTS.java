/*
 * Holds one engine entry as mutable fields that the screen sets and reads back.
 */
package com.ralsaria.bncx.entity;

/**
 * A speech engine the TTS screen offers: its name, package, download URL and whether it is
 * installed and in use.
 */
public class TTS {

	private String name;
	private String packname;
	private String url;
	/**
	 * installStatus and onOff are separate flags, both false on a new instance, and nothing here
	 * keeps them consistent with each other.
	 */
	private boolean installStatus;
	private boolean onOff;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackname() {
		return packname;
	}

	public void setPackname(String packname) {
		this.packname = packname;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isInstallStatus() {
		return installStatus;
	}

	public void setInstallStatus(boolean installStatus) {
		this.installStatus = installStatus;
	}

	public boolean isOnOff() {
		return onOff;
	}

	public void setOnOff(boolean onOff) {
		this.onOff = onOff;
	}
}
