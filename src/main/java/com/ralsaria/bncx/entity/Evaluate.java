/*
 * Holds an evaluation's order id and order number, its timestamp and its type as read-only fields
 * that Gson fills; the class has no setters.
 */
package com.ralsaria.bncx.entity;

/**
 * A passenger's evaluation of an order (type 1 satisfied); also the data of push type 6.
 */
public class Evaluate {

	private int order_id;
	private String order_no;
	private String timestamp;
	private int type;

	public int getOrder_id() {
		return order_id;
	}

	public String getOrder_no() {
		return order_no;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public int getType() {
		return type;
	}
}
