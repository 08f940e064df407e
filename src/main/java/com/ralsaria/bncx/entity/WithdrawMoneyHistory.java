/*
 * Read-only withdrawal record filled by Gson.
 */
package com.ralsaria.bncx.entity;

/**
 * One withdrawal request. The amount's key is spelled anount, as the server sends it.
 */
public class WithdrawMoneyHistory {

	private int type;
	/**
	 * The amount stays a String, so it keeps the server's formatting and must be parsed before any
	 * arithmetic.
	 */
	private String anount;
	private String no;
	private String create_timestamp;

	public int getType() {
		return type;
	}

	public String getAnount() {
		return anount;
	}

	public String getNo() {
		return no;
	}

	public String getCreate_timestamp() {
		return create_timestamp;
	}
}
