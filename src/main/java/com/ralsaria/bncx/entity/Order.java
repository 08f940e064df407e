/*
 * Holds one order as a mutable, serializable record. Every field is set and read through plain
 * accessors that check no ranges, so callers decide what each int code or string means. Three
 * methods derive text instead of returning a field: getShortNo and getLongNo rebuild display forms
 * of the order number from the stored value on each call, and toString prints a fixed subset of
 * fields for logs. A new instance starts with zeros, nulls and false, except isRobot at 1 and
 * phone_order_time at 6000.
 */
package com.ralsaria.bncx.entity;

import java.io.Serializable;

/**
 * No field is transient, so fields such as localBuiledTime, playCount, execGrab and countDown are
 * written along with all the others whenever an Order is serialized.
 */
public class Order implements Serializable {

	/**
	 * Pinned so that Order objects serialized earlier still deserialize after edits to the class;
	 * changing this value makes those stored objects fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -7398577051942926150L;

	private int id;
	/**
	 * setType accepts any int, so values outside the listed codes are stored unchanged.
	 */
	private int type; // 可接单类型，0是快单，1是洗车，2.是5公里外，3为等待分配订单，4为预约订单
	private int category;
	/**
	 * setState only overwrites the value and does not set orderStateIsChanged, so code that relies
	 * on that flag must set it itself.
	 */
	private int state;
	private int driver_state;
	private int evaluate;
	private int number_of;
	/**
	 * The default of 0 matches none of the listed codes, so a fresh order reads as none of those
	 * payment states until setPayment_state is called.
	 */
	private int payment_state;  // 支付状态，1未支付 2支付成功 3无法支付
	// 是否重复派发的单子
	private int isRePut;
	/**
	 * The creation, vie and completion times are kept as strings and never parsed here;
	 * create_unix_timestamp is a separate long that nothing keeps in step with create_timestamp.
	 */
	private String create_timestamp;
	private String vie_timestamp;
	private String comp_timestamp;
	/**
	 * This is the raw order number as stored. getNo and getRealNo return it unchanged, while
	 * getShortNo and getLongNo derive display text from it.
	 */
	private String no;
	private String remark;
	private String sender;
	private String payment_method;
	private String recipient;
	private String recipient_phone;
	private String strongDClientDisplay;
	private String passenger_phone;
	private String driver_true_name;
	private String driver_phone;
	private String car_license_no;
	private String vie_location_desc;
	private String src_desc;
	private String appointment_time;
	
	private int passenger_id;
	private int driver_id;
	private double additional_fee; // 附加费用
	/**
	 * Unset coordinates read as 0.0, which the class cannot tell apart from a real zero value.
	 */
	private double src_lon;
	private double src_lat;
	private double dst_lon;
	private double dst_lat;
	private double cost_price;
	private int passenger_points;
	private int billing_state;
	/**
	 * vie_location_x and vie_location_y are stored apart from the src and dst coordinates and are
	 * not printed by toString.
	 */
	private double vie_location_x;
	private double vie_location_y;
	/**
	 * Because of this initializer, an Order whose isRobot is never set counts as robot-dispatched
	 * under the codes given here.
	 */
	private int isRobot = 1; // 是否为机器人派单,0不是，1是  主要用于控制机器人的语音播报和弹窗
	/**
	 * Stays 0 until setLocalBuiledTime is called; nothing in this class fills it in.
	 */
	private long localBuiledTime = 0; // 本地添加进map的时间
	private boolean execGrab = false;
	/**
	 * The accessors for this field are isSecondGrab and setSecondGrab, so under JavaBeans naming
	 * it appears as the property secondGrab.
	 */
	private boolean isSecondGrab = false;
	
	
	// dstDesc 是订单完成后目的地重写的时候使用
	private String dst_desc;
	// 当前汇报司机的经纬坐标到destination的距离
	private String distanceStr;
	private String audio;
	// 订单语音播报内容
	private String audio_text;
	private boolean is3 = false;
	// 播报次数
	private int playCount = 0;
	private int countDown = 0;
	/**
	 * Starts at 6000 rather than 0, so an order whose value is never set still reports 6000 from
	 * getPhone_order_time.
	 */
	private long phone_order_time = 6000;
	
	/**
	 * create_unix_timestamp and assign_unix_timestamp are longs changed only by their setters, and
	 * this class fixes no unit for them.
	 */
	private long create_unix_timestamp;
	private long assign_unix_timestamp;
	private boolean orderStateIsChanged; //当订单状态发生修改之后此字段就至true
	
	public long getPhone_order_time() {
		return phone_order_time;
	}

	public void setPhone_order_time(long phone_order_time) {
		this.phone_order_time = phone_order_time;
	}

	public long getCreate_unix_timestamp() {
		return create_unix_timestamp;
	}

	public void setCreate_unix_timestamp(long create_unix_timestamp) {
		this.create_unix_timestamp = create_unix_timestamp;
	}

	public long getAssign_unix_timestamp() {
		return assign_unix_timestamp;
	}

	public void setAssign_unix_timestamp(long assign_unix_timestamp) {
		this.assign_unix_timestamp = assign_unix_timestamp;
	}
	
	public boolean isOrderStateIsChanged() {
		return orderStateIsChanged;
	}

	public void setOrderStateIsChanged(boolean orderStateIsChanged) {
		this.orderStateIsChanged = orderStateIsChanged;
	}

	public int getCountDown() {
		return countDown;
	}

	public void setCountDown(int countDown) {
		this.countDown = countDown;
	}

	public String getStrongDClientDisplay() {
		return strongDClientDisplay;
	}

	public void setStrongDClientDisplay(String strongDClientDisplay) {
		this.strongDClientDisplay = strongDClientDisplay;
	}
	
	// 去掉"L"前缀后取订单号末4位
	public String getShortNo() {
		// Null gives the "****" placeholder. Every "L" is removed, not only a leading one, but only
		// from a local copy, so getNo and getRealNo still return the stored number.
		if (no == null) {
			return "****";
		} else {
			String no = this.no;
			// Only numbers that begin with L are stripped; "A1L2" keeps its L because this check
			// fails before replace runs, and it is returned whole.
			if (no.startsWith("L")) {
				no = no.replace("L", "");
			}
			// Example: "L123" becomes "123" and is returned whole; "L" becomes the empty string,
			// which is also returned as is.
			if (no.length() < 4) {
				return no;
			}
			// Example: "L0012345678" becomes "0012345678", and its last four characters give
			// "5678".
			return no.substring(no.length() - 4);
		}
	}
	
	public String getNo() {
		return no;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getRecipient_phone() {
		return recipient_phone;
	}

	public void setRecipient_phone(String recipient_phone) {
		this.recipient_phone = recipient_phone;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	// 去掉"L"前缀后取订单号前8位加末4位
	public String getLongNo() {
		// Same stripping as getShortNo, on a local copy. Null gives "No.******".
		if (no == null) {
			return "No.******";
		} else {
			String no = this.no;
			if (no.startsWith("L")) {
				no = no.replace("L", "");
			}
			// Numbers shorter than 10 characters after stripping keep every character: "L12345"
			// gives "No.12345", and an empty result gives "No.".
			if (no.length() < 10) {
				return "No." + no;
			}
			// Example: "L1234567890123" strips to 13 characters, and the first eight plus the last
			// four give "No.123456780123", dropping the ninth character.
			return "No." + no.substring(0, 8) + no.substring(no.length() - 4);
		}
	}
	
	public String getRealNo() {
		// Returns the same value as getNo; neither applies the L stripping used by the display
		// methods.
		return no;
	}

	public int getPassenger_points() {
		return passenger_points;
	}

	public void setPassenger_points(int passenger_points) {
		this.passenger_points = passenger_points;
	}

	public int getNumber_of() {
		return number_of;
	}

	public void setNumber_of(int number_of) {
		this.number_of = number_of;
	}

	public int getPlayCount() {
		return playCount;
	}

	public double getAdditional_fee() {
		return additional_fee;
	}

	public void setAdditional_fee(double additional_fee) {
		this.additional_fee = additional_fee;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getPayment_state() {
		return payment_state;
	}

	public void setPayment_state(int payment_state) {
		this.payment_state = payment_state;
	}

	public long getLocalBuiledTime() {
		return localBuiledTime;
	}

	public void setLocalBuiledTime(long localBuiledTime) {
		this.localBuiledTime = localBuiledTime;
	}

	public boolean isIs3() {
		return is3;
	}

	public void setIs3(boolean is3) {
		this.is3 = is3;
	}

	public String getPayment_method() {
		return payment_method;
	}

	public void setPayment_method(String payment_method) {
		this.payment_method = payment_method;
	}

	/**
	 * The display forms are recomputed on every call, so a new number shows at once in getShortNo
	 * and getLongNo with no cached value to reset.
	 */
	public void setNo(String no) {
		this.no = no;
	}

	public String getDistanceStr() {
		return distanceStr;
	}

	public void setDistanceStr(String distanceStr) {
		this.distanceStr = distanceStr;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public int getIsRobot() {
		return isRobot;
	}

	public void setIsRobot(int isRobot) {
		this.isRobot = isRobot;
	}

	public double getVie_location_x() {
		return vie_location_x;
	}

	public void setVie_location_x(double vie_location_x) {
		this.vie_location_x = vie_location_x;
	}

	public double getVie_location_y() {
		return vie_location_y;
	}

	public void setVie_location_y(double vie_location_y) {
		this.vie_location_y = vie_location_y;
	}

	public String getVie_location_desc() {
		return vie_location_desc;
	}

	public void setVie_location_desc(String vie_location_desc) {
		this.vie_location_desc = vie_location_desc;
	}

	public String getSrc_desc() {
		return src_desc;
	}

	public String getAudio_text() {
		return audio_text;
	}

	public void setAudio_text(String audio_text) {
		this.audio_text = audio_text;
	}

	public void setSrc_desc(String src_desc) {
		this.src_desc = src_desc;
	}

	public int getIsRePut() {
		return isRePut;
	}

	public void setIsRePut(int isRePut) {
		this.isRePut = isRePut;
	}

	public String getDst_desc() {
		return dst_desc;
	}

	public void setDst_desc(String dst_desc) {
		this.dst_desc = dst_desc;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getDriver_state() {
		return driver_state;
	}

	public void setDriver_state(int driver_state) {
		this.driver_state = driver_state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getEvaluate() {
		return evaluate;
	}

	public void setEvaluate(int evaluate) {
		this.evaluate = evaluate;
	}

	public int getPassenger_id() {
		return passenger_id;
	}

	public void setPassenger_id(int passenger_id) {
		this.passenger_id = passenger_id;
	}

	public String getCreate_timestamp() {
		return create_timestamp;
	}

	public void setCreate_timestamp(String create_timestamp) {
		this.create_timestamp = create_timestamp;
	}

	public String getPassenger_phone() {
		return passenger_phone;
	}

	public void setPassenger_phone(String passenger_phone) {
		this.passenger_phone = passenger_phone;
	}

	public int getDriver_id() {
		return driver_id;
	}

	public void setDriver_id(int driver_id) {
		this.driver_id = driver_id;
	}

	public String getDriver_true_name() {
		return driver_true_name;
	}

	public void setDriver_true_name(String driver_true_name) {
		this.driver_true_name = driver_true_name;
	}

	public String getDriver_phone() {
		return driver_phone;
	}

	public void setDriver_phone(String driver_phone) {
		this.driver_phone = driver_phone;
	}

	public String getCar_license_no() {
		return car_license_no;
	}

	public void setCar_license_no(String car_license_no) {
		this.car_license_no = car_license_no;
	}

	public String getVie_timestamp() {
		return vie_timestamp;
	}

	public void setVie_timestamp(String vie_timestamp) {
		this.vie_timestamp = vie_timestamp;
	}

	public String getComp_timestamp() {
		return comp_timestamp;
	}

	public void setComp_timestamp(String comp_timestamp) {
		this.comp_timestamp = comp_timestamp;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getSrc_lon() {
		return src_lon;
	}

	public void setSrc_lon(double src_lon) {
		this.src_lon = src_lon;
	}

	public double getSrc_lat() {
		return src_lat;
	}

	public void setSrc_lat(double src_lat) {
		this.src_lat = src_lat;
	}

	public double getDst_lon() {
		return dst_lon;
	}

	public void setDst_lon(double dst_lon) {
		this.dst_lon = dst_lon;
	}

	public double getCost_price() {
		return cost_price;
	}

	public void setCost_price(double cost_price) {
		this.cost_price = cost_price;
	}

	public int getBilling_state() {
		return billing_state;
	}

	public void setBilling_state(int billing_state) {
		this.billing_state = billing_state;
	}

	public double getDst_lat() {
		return dst_lat;
	}

	public void setDst_lat(double dst_lat) {
		this.dst_lat = dst_lat;
	}

	public String getAppointment_time() {
		return appointment_time;
	}

	public void setAppointment_time(String appointment_time) {
		this.appointment_time = appointment_time;
	}

	public boolean isExecGrab() {
		return execGrab;
	}

	public void setExecGrab(boolean execGrab) {
		this.execGrab = execGrab;
	}
	
	public boolean isSecondGrab() {
		return isSecondGrab;
	}

	public void setSecondGrab(boolean isSecondGrab) {
		this.isSecondGrab = isSecondGrab;
	}
	

	/**
	 * This double is kept apart from the int countDown, and neither setter touches the other.
	 */
	private double state1countdown;// 同意订单倒计时

	public double getState1countdown() {
		return state1countdown;
	}

	public void setState1countdown(double state1countdown) {
		this.state1countdown = state1countdown;
	}

	/**
	 * Prints only the order number, the audio fields, type, create_timestamp, distanceStr, the
	 * source and destination coordinates and descriptions, and id, one per line between arrow
	 * banners. Phone numbers, names, fees and states are left out. Null strings appear as the text
	 * null because each value is joined by string concatenation.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\n ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓").append("\n no: " + no).append("\n audio: " + audio)
				.append("\n type: " + type).append("\n create_timestamp: " + create_timestamp).append("\n audio_text: " + audio_text)
				.append("\n distanceStr: " + distanceStr).append("\n src_lon: " + src_lon)
				.append("\n src_lat: " + src_lat).append("\n src_desc: " + src_desc).append("\n dst_lon: " + dst_lon)
				.append("\n dst_lat: " + dst_lat).append("\n dst_desc: " + dst_desc).append("\n id: " + id)
				.append("\n ↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑\n ");
		return sb.toString();
	}

	/**
	 * @return the serialversionuid
	 */
	public static long getSerialVersionUID() {
		// Static, so it returns the pinned constant rather than any per-instance state.
		return serialVersionUID;
	}

}
