/*
 * Holds the inputs and results of one fare calculation as plain fields: rule id, discount, start
 * flag, begin and end times, and duration figures. It also holds three separate mileage buckets
 * (regular, empty low-speed and night), each with a distance, a cost and a *_cost_of_100m value,
 * plus night window bounds, minimum cost, extra fee and total. Nothing here computes a fare. Every
 * value, including amount and total_cost, is stored exactly as set, so keeping totals consistent
 * with their parts is the caller's job.
 */
package com.ralsaria.bncx.entity;

/**
 * Unlike Order, this class is not Serializable, and every field starts at zero or null from the
 * default constructor.
 */
public class Taximeter {
	// 计价结果
	private double amount;
	//折扣
	private double discount;
	//计价规则版本
	private int rule_id;
	//开始或结束计费
	private int start;
	// 起始时间
	private String begin;
	// 结束时间
	private String end;
	// 总计时长
	private double duration;
	// 时长
	private double duration_cost;
	// 计时时间
	private int duration_of_minute;
	// 平时里程
	private double mileage;
	// 平时费用
	private double mileage_cost;
	// 平时里程阈值
	private double mileage_cost_of_100m;
	// 空车低速里程
	private double long_mileage;
	// 空车低速费用
	private double long_mileage_cost;
	// 空车低速里程阈值
	private double long_mileage_cost_of_100m;
	//代表线文件中空车低速速度值
	private double long_mileageLine;
	// 夜间里程
	private double night_mileage;
	// 夜间费用
	private double night_mileage_cost;
	// 夜间里程阈值
	private double night_mileage_cost_of_100m;

	// 夜间时长阈值,非零套行程;
	private double night_mileage_cost_of_time_len;

	// 夜间费用打折开始时间
	private String night_mileage_line_begin;
	// 夜间费用打折结束时间
	private String night_mileage_line_end;
	
	//最低总费用
	private double min_cost;
	//附加费
	private double extra;
	//总费用
	private double total_cost;
	
	/**
	 * amount and total_cost are independent fields; setting one never changes the other.
	 */
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	/**
	 * The discount is only stored; no accessor applies it to amount or total_cost.
	 */
	public double getDiscount() {
		return discount;
	}
	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public int getRule_id() {
		return rule_id;
	}
	public void setRule_id(int rule_id) {
		this.rule_id = rule_id;
	}
	/**
	 * start is an int with no range check, so any value passed to setStart is kept.
	 */
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	/**
	 * begin and end are stored as text and never parsed, so duration is not derived from them.
	 */
	public String getBegin() {
		return begin;
	}
	public void setBegin(String begin) {
		this.begin = begin;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	/**
	 * duration is a double while duration_of_minute is an int. The two are set separately, and
	 * nothing keeps them in agreement.
	 */
	public double getDuration() {
		return duration;
	}
	public void setDuration(double duration) {
		this.duration = duration;
	}
	public double getDuration_cost() {
		return duration_cost;
	}
	public void setDuration_cost(double duration_cost) {
		this.duration_cost = duration_cost;
	}
	public int getDuration_of_minute() {
		return duration_of_minute;
	}
	public void setDuration_of_minute(int duration_of_minute) {
		this.duration_of_minute = duration_of_minute;
	}
	public double getLong_mileage() {
		return long_mileage;
	}
	public void setLong_mileage(double long_mileage) {
		this.long_mileage = long_mileage;
	}
	public double getLong_mileage_cost() {
		return long_mileage_cost;
	}
	public void setLong_mileage_cost(double long_mileage_cost) {
		this.long_mileage_cost = long_mileage_cost;
	}
	public double getLong_mileage_cost_of_100m() {
		return long_mileage_cost_of_100m;
	}
	public void setLong_mileage_cost_of_100m(double long_mileage_cost_of_100m) {
		this.long_mileage_cost_of_100m = long_mileage_cost_of_100m;
	}
	/**
	 * The getter and setter keep the field's mixed naming, getLong_mileageLine and
	 * setLong_mileageLine, which any code binding by property name must match.
	 */
	public double getLong_mileageLine() {
		return long_mileageLine;
	}
	
	public void setLong_mileageLine(double long_mileageLine) {
		this.long_mileageLine = long_mileageLine;
	}
	public double getMileage() {
		return mileage;
	}
	public void setMileage(double mileage) {
		this.mileage = mileage;
	}
	public double getMileage_cost() {
		return mileage_cost;
	}
	public void setMileage_cost(double mileage_cost) {
		this.mileage_cost = mileage_cost;
	}
	public double getMileage_cost_of_100m() {
		return mileage_cost_of_100m;
	}
	public void setMileage_cost_of_100m(double mileage_cost_of_100m) {
		this.mileage_cost_of_100m = mileage_cost_of_100m;
	}
	public double getNight_mileage() {
		return night_mileage;
	}
	public void setNight_mileage(double night_mileage) {
		this.night_mileage = night_mileage;
	}
	public double getNight_mileage_cost() {
		return night_mileage_cost;
	}
	public void setNight_mileage_cost(double night_mileage_cost) {
		this.night_mileage_cost = night_mileage_cost;
	}
	public double getNight_mileage_cost_of_100m() {
		return night_mileage_cost_of_100m;
	}
	public void setNight_mileage_cost_of_100m(double night_mileage_cost_of_100m) {
		this.night_mileage_cost_of_100m = night_mileage_cost_of_100m;
	}
	/**
	 * This double is set separately from the night window strings, and nothing in this class reads
	 * it in a calculation.
	 */
	public double getNight_mileage_cost_of_time_len() {
		return night_mileage_cost_of_time_len;
	}
	public void setNight_mileage_cost_of_time_len(
			double night_mileage_cost_of_time_len) {
		this.night_mileage_cost_of_time_len = night_mileage_cost_of_time_len;
	}
	/**
	 * The night window bounds are free-form strings with no format check, so an empty or null
	 * bound is stored like any other.
	 */
	public String getNight_mileage_line_begin() {
		return night_mileage_line_begin;
	}
	public void setNight_mileage_line_begin(String night_mileage_line_begin) {
		this.night_mileage_line_begin = night_mileage_line_begin;
	}
	public String getNight_mileage_line_end() {
		return night_mileage_line_end;
	}
	public void setNight_mileage_line_end(String night_mileage_line_end) {
		this.night_mileage_line_end = night_mileage_line_end;
	}
	/**
	 * min_cost is not applied to total_cost here; a total below the minimum is stored as given.
	 */
	public double getMin_cost() {
		return min_cost;
	}
	public void setMin_cost(double min_cost) {
		this.min_cost = min_cost;
	}
	public double getExtra() {
		return extra;
	}
	public void setExtra(double extra) {
		this.extra = extra;
	}
	public double getTotal_cost() {
		return total_cost;
	}
	public void setTotal_cost(double total_cost) {
		this.total_cost = total_cost;
	}
	
	
}
