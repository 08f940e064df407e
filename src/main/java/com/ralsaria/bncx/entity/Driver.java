/*
 * Holds one driver's profile, payment QR codes, balance and order statistics as plain fields that
 * Gson sets by reflection. Identity and payment fields have setters, so code can change them
 * before the object is saved again. The counters and month lists have only getters, so they change
 * only when a new response is parsed.
 */
package com.ralsaria.bncx.entity;

import java.util.List;

/**
 * The driver as the server sends it (login data.driver, driver info and order counts) and as
 * AppUtils keeps it in preferences. Gson fills it by field name, so each field is named after its
 * JSON key.
 */
public class Driver {

	/**
	 * Int fields missing from the JSON keep Java's default of 0 after parsing, because Gson leaves
	 * primitives it does not find untouched.
	 */
	private int id;
	private int cid;
	/**
	 * This is what toString returns, so it is the text a list of drivers shows.
	 */
	private String true_name;
	private String account;
	private String passwd;
	/**
	 * The four QR code fields are independent, and any of them is null when its key is absent.
	 */
	private String weixin_qrcode;
	private String alipay_qrcode;
	private String bank_qrcode;
	private String other_qrcode;
	private double balance;
	private int points;
	private String power;
	/**
	 * all_total through today_online_timelen have getters but no setters, so only a fresh parse
	 * can change them.
	 */
	private int all_total;
	private int day_total;
	private int good_count;
	private int bad_count;
	private int score;
	private int today_online_timelen;
	/**
	 * Both month lists are null, not empty, when their key is missing, so check them before
	 * iterating.
	 */
	private List<Account> current_month_count;
	private List<Account> pre_month_count;

	/**
	 * One order count of a month; the tens digit of type tells the order source.
	 */
	public static class Account {
		/**
		 * The tens digit is found as type / 10 % 10. For example, type 23 gives 2.
		 */
		private int type;
		private int count;

		public int getType() {
			return type;
		}

		public int getCount() {
			return count;
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getTrue_name() {
		return true_name;
	}

	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getWeixin_qrcode() {
		return weixin_qrcode;
	}

	public void setWeixin_qrcode(String weixin_qrcode) {
		this.weixin_qrcode = weixin_qrcode;
	}

	public String getAlipay_qrcode() {
		return alipay_qrcode;
	}

	public void setAlipay_qrcode(String alipay_qrcode) {
		this.alipay_qrcode = alipay_qrcode;
	}

	public String getBank_qrcode() {
		return bank_qrcode;
	}

	public void setBank_qrcode(String bank_qrcode) {
		this.bank_qrcode = bank_qrcode;
	}

	public String getOther_qrcode() {
		return other_qrcode;
	}

	public void setOther_qrcode(String other_qrcode) {
		this.other_qrcode = other_qrcode;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public int getAll_total() {
		return all_total;
	}

	public int getDay_total() {
		return day_total;
	}

	public int getGood_count() {
		return good_count;
	}

	public int getBad_count() {
		return bad_count;
	}

	public int getScore() {
		return score;
	}

	public int getToday_online_timelen() {
		return today_online_timelen;
	}

	public List<Account> getCurrent_month_count() {
		return current_month_count;
	}

	public List<Account> getPre_month_count() {
		return pre_month_count;
	}

	/**
	 * The label an ArrayAdapter shows for this driver.
	 */
	@Override
	public String toString() {
		// This returns null when the JSON had no true_name.
		return true_name;
	}
}
