/*
 * Carries per-user order tallies and a balance, with every value held as a String and no parsing
 * or checks.
 */
package com.ralsaria.bncx.entity;

/**
 * Because the counts are strings, comparing them directly is lexicographic: "9" sorts after "10".
 * Callers must parse them before doing arithmetic or ordering.
 */
public class UserOrderCount {
	private String id;
	private String good_count;
	private String bad_count;
	private String order_total_count;
	private String taday_count;
	private String balance;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGood_count() {
		return good_count;
	}
	public void setGood_count(String good_count) {
		this.good_count = good_count;
	}
	public String getBad_count() {
		return bad_count;
	}
	public void setBad_count(String bad_count) {
		this.bad_count = bad_count;
	}
	public String getOrder_total_count() {
		return order_total_count;
	}
	public void setOrder_total_count(String order_total_count) {
		this.order_total_count = order_total_count;
	}
	public String getTaday_count() {
		return taday_count;
	}
	public void setTaday_count(String taday_count) {
		this.taday_count = taday_count;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
}
