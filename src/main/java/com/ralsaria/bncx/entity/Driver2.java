/*
 * Holds one flat record of 75 private fields, each read and written only through its own public
 * getter and setter pair, with only the implicit no-argument constructor. No method checks,
 * converts or derives a value: a setter stores exactly what it receives and the matching getter
 * hands it back, so any validation or formatting is left to the code that fills or reads the
 * object. Fields of primitive type start at 0 or 0.0 and all others at null until set. Because the
 * class implements Serializable, the whole field set is written out when an instance is
 * serialized.
 */
package com.ralsaria.bncx.entity;

import java.io.Serializable;

/**
 * Implements Serializable without declaring serialVersionUID, so the runtime derives the stream id
 * from the class's shape; adding, removing or retyping any field below changes that id, and
 * instances serialized before the change then fail to read back with InvalidClassException. equals
 * and hashCode are not overridden, so two instances with identical field values are still unequal.
 */
public class Driver2 implements Serializable{

    /**
     * good_count, bad_count, his_order_count, points and score are plain ints with no bound or
     * sign check, so a negative number is stored as given, and a counter that was never set reads
     * 0, which looks the same as a real zero.
     */
    private int good_count;
    private String device_type;
    /**
     * Plain int, so any value including a negative one is kept as given; nothing here resets or
     * accumulates it.
     */
    private int today_online_timelen;
    private String uuid;
    private int points;
    private int car_state;
    private int recent_month_total;
    private int score;
    /**
     * Typed as Object, like color, alipay_qrcode, weixin_qrcode and the other Object fields below,
     * so any value or null is accepted; a reader must cast it, and a wrong cast fails with
     * ClassCastException at the reader, not in this class.
     */
    private Object wx_openid;
    /**
     * A binary double with no scale or rounding, so amounts summed by callers drift: for example
     * 0.1 plus 0.2 gives 0.30000000000000004.
     */
    private double balance;
    /**
     * A primitive int, so an instance on which setId was never called reports 0 rather than null,
     * and callers cannot tell an absent id from an id of 0.
     */
    private int id;
    private int state;
    /**
     * longitude and latitude are independent doubles with no range check and nothing tying them
     * together, so setting one leaves the other at its previous value, and a pair that was never
     * set reads 0.0, 0.0.
     */
    private double longitude;
    private int his_order_count;
    /**
     * photo1 to photo8 are eight separate String fields declared out of numeric order; none refers
     * to another, so each must be set on its own.
     */
    private String photo1;
    private String phone;
    private String certification_no;
    private String company_name;
    private Object alipay_qrcode;
    /**
     * Held as text rather than a boolean, so any string or null is kept as given; callers
     * comparing it must use equals, since == compares references.
     */
    private String is_lock;
    /**
     * lastupdate, timestamp, be_enable_timestamp and be_disable_timestamp are raw strings that are
     * never parsed, so their format, and whether they sort in time order, depend entirely on what
     * the caller passes in.
     */
    private String lastupdate;
    /**
     * status, state, car_state and reservation_state are four separate ints; none is derived from
     * another, so updating one never changes the others.
     */
    private int status;
    private int cid;
    private int external_collection_id;
    private String bank_card;
    private Object color;
    private double latitude;
    private String cname;
    private String id_card;
    private String photo6;
    private String photo7;
    private String city_code;
    private String device_no;
    private String remark;
    private String photo8;
    private String photo2;
    private String photo3;
    private String photo4;
    private int speed;
    private Object weixin_qrcode;
    private String photo5;
    private String crt_version;
    private String city_name;
    private String true_name;
    private Object inclusive_id;
    private Object shift_id;
    private String bank_name;
    private int angle;
    private Object face_token;
    private String be_enable_timestamp;
    private Object power;
    private String car_license_no;
    private Object driver_company_name;
    private String timestamp;
    /**
     * categorys holds text while category further down holds an int; the class keeps them apart
     * and never fills one from the other.
     */
    private String categorys;
    private String car_model;
    private Object other_qrcode;
    private int bad_count;
    private Object company_id;
    private String driving_licence_no;
    private String order_types;
    private int all_total;
    private Object sex;
    private Object vehicle_type;
    private int reservation_state;
    private Object avatar;
    private Object bank_qrcode;
    private int day_total;
    private String be_disable_timestamp;
    private Object group_id;
    private String driving_licence_no2;
    /**
     * An int, so a value with leading zeros or letters cannot be held here, unlike the String
     * car_license_no.
     */
    private int car_no;
    private int category;
    private int bind_device;
    private String account;

    /**
     * Each getter returns its field directly and each setter assigns it directly, with no side
     * effects, so the order of calls between pairs does not matter and the last setter call on a
     * field wins.
     */
    public int getGood_count() {
        return good_count;
    }

    public void setGood_count(int good_count) {
        this.good_count = good_count;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public int getToday_online_timelen() {
        return today_online_timelen;
    }

    public void setToday_online_timelen(int today_online_timelen) {
        this.today_online_timelen = today_online_timelen;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getCar_state() {
        return car_state;
    }

    public void setCar_state(int car_state) {
        this.car_state = car_state;
    }

    public int getRecent_month_total() {
        return recent_month_total;
    }

    public void setRecent_month_total(int recent_month_total) {
        this.recent_month_total = recent_month_total;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Returns the stored reference itself, so a mutable object placed here can be changed through
     * the returned value, and that change shows on later reads.
     */
    public Object getWx_openid() {
        return wx_openid;
    }

    public void setWx_openid(Object wx_openid) {
        this.wx_openid = wx_openid;
    }

    public double getBalance() {
        return balance;
    }

    /**
     * Accepts any double, including negative values, NaN and infinities, without checks.
     */
    public void setBalance(double balance) {
        this.balance = balance;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getHis_order_count() {
        return his_order_count;
    }

    public void setHis_order_count(int his_order_count) {
        this.his_order_count = his_order_count;
    }

    public String getPhoto1() {
        return photo1;
    }

    public void setPhoto1(String photo1) {
        this.photo1 = photo1;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCertification_no() {
        return certification_no;
    }

    public void setCertification_no(String certification_no) {
        this.certification_no = certification_no;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public Object getAlipay_qrcode() {
        return alipay_qrcode;
    }

    public void setAlipay_qrcode(Object alipay_qrcode) {
        this.alipay_qrcode = alipay_qrcode;
    }

    public String getIs_lock() {
        return is_lock;
    }

    public void setIs_lock(String is_lock) {
        this.is_lock = is_lock;
    }

    public String getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCid() {
        return cid;
    }

    /**
     * Stores any int unchanged; nothing here links cid to company_id or company_name.
     */
    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getExternal_collection_id() {
        return external_collection_id;
    }

    public void setExternal_collection_id(int external_collection_id) {
        this.external_collection_id = external_collection_id;
    }

    public String getBank_card() {
        return bank_card;
    }

    public void setBank_card(String bank_card) {
        this.bank_card = bank_card;
    }

    public Object getColor() {
        return color;
    }

    public void setColor(Object color) {
        this.color = color;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public String getPhoto6() {
        return photo6;
    }

    public void setPhoto6(String photo6) {
        this.photo6 = photo6;
    }

    public String getPhoto7() {
        return photo7;
    }

    public void setPhoto7(String photo7) {
        this.photo7 = photo7;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getDevice_no() {
        return device_no;
    }

    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPhoto8() {
        return photo8;
    }

    public void setPhoto8(String photo8) {
        this.photo8 = photo8;
    }

    public String getPhoto2() {
        return photo2;
    }

    public void setPhoto2(String photo2) {
        this.photo2 = photo2;
    }

    public String getPhoto3() {
        return photo3;
    }

    public void setPhoto3(String photo3) {
        this.photo3 = photo3;
    }

    public String getPhoto4() {
        return photo4;
    }

    public void setPhoto4(String photo4) {
        this.photo4 = photo4;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public Object getWeixin_qrcode() {
        return weixin_qrcode;
    }

    public void setWeixin_qrcode(Object weixin_qrcode) {
        this.weixin_qrcode = weixin_qrcode;
    }

    public String getPhoto5() {
        return photo5;
    }

    public void setPhoto5(String photo5) {
        this.photo5 = photo5;
    }

    public String getCrt_version() {
        return crt_version;
    }

    public void setCrt_version(String crt_version) {
        this.crt_version = crt_version;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    /**
     * Returns whatever was last passed to setInclusive_id, null when it was never set.
     */
    public Object getInclusive_id() {
        return inclusive_id;
    }

    public void setInclusive_id(Object inclusive_id) {
        this.inclusive_id = inclusive_id;
    }

    public Object getShift_id() {
        return shift_id;
    }

    public void setShift_id(Object shift_id) {
        this.shift_id = shift_id;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public Object getFace_token() {
        return face_token;
    }

    public void setFace_token(Object face_token) {
        this.face_token = face_token;
    }

    public String getBe_enable_timestamp() {
        return be_enable_timestamp;
    }

    public void setBe_enable_timestamp(String be_enable_timestamp) {
        this.be_enable_timestamp = be_enable_timestamp;
    }

    public Object getPower() {
        return power;
    }

    public void setPower(Object power) {
        this.power = power;
    }

    public String getCar_license_no() {
        return car_license_no;
    }

    public void setCar_license_no(String car_license_no) {
        this.car_license_no = car_license_no;
    }

    public Object getDriver_company_name() {
        return driver_company_name;
    }

    public void setDriver_company_name(Object driver_company_name) {
        this.driver_company_name = driver_company_name;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getCategorys() {
        return categorys;
    }

    public void setCategorys(String categorys) {
        this.categorys = categorys;
    }

    public String getCar_model() {
        return car_model;
    }

    public void setCar_model(String car_model) {
        this.car_model = car_model;
    }

    public Object getOther_qrcode() {
        return other_qrcode;
    }

    public void setOther_qrcode(Object other_qrcode) {
        this.other_qrcode = other_qrcode;
    }

    public int getBad_count() {
        return bad_count;
    }

    public void setBad_count(int bad_count) {
        this.bad_count = bad_count;
    }

    public Object getCompany_id() {
        return company_id;
    }

    public void setCompany_id(Object company_id) {
        this.company_id = company_id;
    }

    public String getDriving_licence_no() {
        return driving_licence_no;
    }

    public void setDriving_licence_no(String driving_licence_no) {
        this.driving_licence_no = driving_licence_no;
    }

    public String getOrder_types() {
        return order_types;
    }

    public void setOrder_types(String order_types) {
        this.order_types = order_types;
    }

    public int getAll_total() {
        return all_total;
    }

    public void setAll_total(int all_total) {
        this.all_total = all_total;
    }

    public Object getSex() {
        return sex;
    }

    public void setSex(Object sex) {
        this.sex = sex;
    }

    public Object getVehicle_type() {
        return vehicle_type;
    }

    public void setVehicle_type(Object vehicle_type) {
        this.vehicle_type = vehicle_type;
    }

    /**
     * Primitive int getter, so it never returns null; an unset value reads 0.
     */
    public int getReservation_state() {
        return reservation_state;
    }

    public void setReservation_state(int reservation_state) {
        this.reservation_state = reservation_state;
    }

    public Object getAvatar() {
        return avatar;
    }

    public void setAvatar(Object avatar) {
        this.avatar = avatar;
    }

    public Object getBank_qrcode() {
        return bank_qrcode;
    }

    public void setBank_qrcode(Object bank_qrcode) {
        this.bank_qrcode = bank_qrcode;
    }

    public int getDay_total() {
        return day_total;
    }

    public void setDay_total(int day_total) {
        this.day_total = day_total;
    }

    public String getBe_disable_timestamp() {
        return be_disable_timestamp;
    }

    public void setBe_disable_timestamp(String be_disable_timestamp) {
        this.be_disable_timestamp = be_disable_timestamp;
    }

    public Object getGroup_id() {
        return group_id;
    }

    public void setGroup_id(Object group_id) {
        this.group_id = group_id;
    }

    /**
     * driving_licence_no2 is independent of driving_licence_no; setting one never copies to or
     * clears the other.
     */
    public String getDriving_licence_no2() {
        return driving_licence_no2;
    }

    public void setDriving_licence_no2(String driving_licence_no2) {
        this.driving_licence_no2 = driving_licence_no2;
    }

    public int getCar_no() {
        return car_no;
    }

    public void setCar_no(int car_no) {
        this.car_no = car_no;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getBind_device() {
        return bind_device;
    }

    /**
     * Like the other int setters, accepts any int, negatives included, and stores it without
     * checks.
     */
    public void setBind_device(int bind_device) {
        this.bind_device = bind_device;
    }

    public String getAccount() {
        return account;
    }

    /**
     * The last pair in the class; account is a String stored and returned unchanged, with null
     * allowed.
     */
    public void setAccount(String account) {
        this.account = account;
    }
}
