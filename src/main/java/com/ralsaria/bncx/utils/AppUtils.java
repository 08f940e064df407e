/*
 * Stores and restores the logged-in driver's profile, the login flag, the token, the push tag and
 * id, and an order time delay as key-value preferences. Values are written through
 * CustomApp.getPref() or PrefUtils and read back through PrefUtils under the same key constants,
 * so a key renamed on one side must be renamed on the other. Around that sit stateless helpers:
 * labels for order source, category and payment type, checks on an Order, parsing of two fixed
 * timestamp layouts, process lookups through ActivityManager, a random digit string and conversion
 * of a LatLng to Baidu coordinates. Display labels come from string resources resolved through
 * CustomApp.getContext().
 */
package com.ralsaria.bncx.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.Driver;
import com.ralsaria.bncx.entity.Order;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppUtils {
	/**
	 * Root folder on external storage; the audio and apk paths are built as subfolders of it, and
	 * each path ends in a slash so a file name can be appended directly.
	 */
	public static final String APP_PATH_ROOT = Environment.getExternalStorageDirectory() +
			"/示例应用/";
	public static final String APP_PATH_AUDIOS_FILE = APP_PATH_ROOT +
			"audios/";
	public static final String APP_PATH_APK_FILE = APP_PATH_ROOT + 
			"apk/";
	/**
	 * Face photos use their own root folder, not APP_PATH_ROOT.
	 */
	public static final String APP_PATH_FACE_PHOTO = Environment.getExternalStorageDirectory() + 
			"/"+"acmeco"+"/acmeco_face/";
	/**
	 * Driver keys are written by saveDriverInfo and read back by getDriverInfo. Id, cid and score
	 * are stored as int, balance as float and the rest as strings, and each must be read with the
	 * matching getter.
	 */
	private static final String TAG_DRIVER_CID="tag_driver_info_cid";
	private static final String TAG_DRIVER_TRUE_NAME = "tag_driver_info_true_name";
	private static final String TAG_DRIVER_LOGIN_NAME = "tag_driver_info_login_name";
	
	private static final String TAG_DRIVER_ID = "tag_driver_info_id";
	private static final String TAG_DRIVER_POWER = "tag_driver_info_power";
	private static final String TAG_DRIVER_WEIXIN_QRCODE= "tag_driver_weixin_qrcode";
	private static final String TAG_DRIVER_ALIPAY_QRCODE= "tag_driver_alipay_qrcode";
	private static final String TAG_DRIVER_PWD= "tag_driver_info_pwd";
	private static final String TAG_DRIVER_BANK_QRCODE = "tag_driver_bank_qrcode";
	private static final String TAG_DRIVER_OTHER_QRCODE = "tag_driver_other_qrcode";
	private static final String TAG_DRIVER_SCORE = "tag_driver_score";
	private static final String TAG_DRIVER_BALANCE = "tag_driver_balance";
	public static final String TAG_TOKEN = "tag_token"; 
	public static final String PUSH_ID = "push_id";
	/**
	 * 标记登陆状态
	 */
	public static final String TAG_LOGIN_STATE = "tag_login_state";
	private static final String TAG_OVER_ORDER_TIME_DELAY="tag_over_order_time_delay";
	
	/**
	 * All fields go through one editor and commit() writes them synchronously, so they are stored
	 * before the method returns. Balance is cast to float, losing digits beyond float precision.
	 * Power is stored as its string form, so a null power is saved as the text "null".
	 */
	public static void saveDriverInfo(Driver driverInfo) {
		SharedPreferences.Editor editor = CustomApp.getPref().edit();
		editor.putInt(TAG_DRIVER_ID, driverInfo.getId());
		editor.putInt(TAG_DRIVER_CID, driverInfo.getCid());
		editor.putString(TAG_DRIVER_TRUE_NAME, driverInfo.getTrue_name());
		editor.putString(TAG_DRIVER_LOGIN_NAME, driverInfo.getAccount());
		editor.putString(TAG_DRIVER_PWD, driverInfo.getPasswd());
		editor.putString(TAG_DRIVER_WEIXIN_QRCODE, driverInfo.getWeixin_qrcode());
		editor.putString(TAG_DRIVER_ALIPAY_QRCODE, driverInfo.getAlipay_qrcode());
		editor.putString(TAG_DRIVER_BANK_QRCODE, driverInfo.getBank_qrcode());
		editor.putString(TAG_DRIVER_OTHER_QRCODE, driverInfo.getOther_qrcode());
		editor.putFloat(TAG_DRIVER_BALANCE, (float)driverInfo.getBalance());
		editor.putInt(TAG_DRIVER_SCORE, driverInfo.getPoints());
		editor.putString(TAG_DRIVER_POWER,driverInfo.getPower() + "");
		editor.commit();
	}
	
	/**
	 * Rewrites only the four payment QR code entries and leaves the rest of the stored profile as
	 * it was.
	 */
	public static void saveDriverQrcodeInfo(Driver driverInfo){
		SharedPreferences.Editor editor = CustomApp.getPref().edit();
		editor.putString(TAG_DRIVER_WEIXIN_QRCODE, driverInfo.getWeixin_qrcode());
		editor.putString(TAG_DRIVER_ALIPAY_QRCODE, driverInfo.getAlipay_qrcode());
		editor.putString(TAG_DRIVER_BANK_QRCODE, driverInfo.getBank_qrcode());
		editor.putString(TAG_DRIVER_OTHER_QRCODE, driverInfo.getOther_qrcode());
		editor.commit();
	}
	
	/**
	 * A stored id of -1 means no driver is saved and yields null, so callers must check for null.
	 * Otherwise each field is read from its own key into a new Driver.
	 */
	public static Driver getDriverInfo() {
		int driverId = getDriverId();
		if (driverId == -1) {
			// -1 代表用户信息为空
			return null;
		}
		Driver driver = new Driver();
		driver.setId(driverId);
		driver.setAccount(PrefUtils.getString(TAG_DRIVER_LOGIN_NAME));
		driver.setCid(PrefUtils.getInt(TAG_DRIVER_CID));
		driver.setPasswd(PrefUtils.getString(TAG_DRIVER_PWD));
		driver.setWeixin_qrcode(PrefUtils.getString(TAG_DRIVER_WEIXIN_QRCODE));
		driver.setAlipay_qrcode(PrefUtils.getString(TAG_DRIVER_ALIPAY_QRCODE));
		driver.setTrue_name(PrefUtils.getString(TAG_DRIVER_TRUE_NAME));
		driver.setBalance(PrefUtils.getFloat(TAG_DRIVER_BALANCE));
		driver.setPoints(PrefUtils.getInt(TAG_DRIVER_SCORE));
		driver.setPower(PrefUtils.getString(TAG_DRIVER_POWER));
		driver.setOther_qrcode(PrefUtils.getString(TAG_DRIVER_OTHER_QRCODE));
		driver.setBank_qrcode(PrefUtils.getString(TAG_DRIVER_BANK_QRCODE));
		return driver;
	}
	
	public static boolean getLoginState(){
		return PrefUtils.getBoolean(TAG_LOGIN_STATE);
	}
	
	public static void saveLoginState(boolean isLogin){
		PrefUtils.saveBoolean(TAG_LOGIN_STATE, isLogin);
	}
	
	public static String getToken(){
		return PrefUtils.getString(TAG_TOKEN);
	}
	
	public static void saveToken(String token){
		PrefUtils.saveString(TAG_TOKEN, token);
	}
	
	public final static String PUSH_TAG = "push_tag";
	public static void savePushTag(String tag){
		PrefUtils.saveString(PUSH_TAG, tag);
	}
	
	public static void savePushId(String id){
		PrefUtils.saveString(PUSH_ID, id);
	}
	
	public static String getPushTag(){
		return PrefUtils.getString(PUSH_TAG);
	}
	
	public static String getPushId(){
		return PrefUtils.getString(PUSH_ID);
	}
	
	public static int getDriverId() {
		return PrefUtils.getInt(TAG_DRIVER_ID);
	}
	
	public static void saveTimeDelay1(int timeDelay){
		PrefUtils.saveInt(TAG_OVER_ORDER_TIME_DELAY, timeDelay);
	}
	
	public static int getTimeDelay1(){
		return PrefUtils.getInt(TAG_OVER_ORDER_TIME_DELAY);
	}
	
	/**
	 * Returns true only for non-empty audio text; both null and "" give false. The order itself
	 * must not be null.
	 */
	public static boolean checkOrderTypeCanTTS(Order order){
		String audio_text = order.getAudio_text();
		if (audio_text == null || audio_text.equals("")){
			return false;
		}
		return true;
	}
	
	/**
	 * Reads the stored profile twice, once for the null check and once for power. Any power text
	 * containing "unlimited_vie" counts, e.g. "a,unlimited_vie" gives true. A null power saved by
	 * saveDriverInfo reads back as "null", which gives false.
	 */
	public static boolean isVip(){
		Driver driverInfo = AppUtils.getDriverInfo();
		if (driverInfo != null){
			Object power = getDriverInfo().getPower();
			if(power==null){
				return false;
			}
			if(power.toString().indexOf("unlimited_vie")>=0){
				return true;
			}else {
				 return false;
			}
		}else {
			return false;
		}
		
	}
	
	/**
	 * An order counts as a phone order when neither coordinate is positive: 0,0 gives true and so
	 * do negative values, while any positive longitude or latitude gives false.
	 */
	public static boolean checkOrderIsPhoneOrder(Order order){
		double src_lon = order.getSrc_lon();
		double src_lat = order.getSrc_lat();
		if(src_lon >0  ||  src_lat >0 ){
			return false;
		}
		return true;
	}
	
	/**
	 * Only the tens digit of the tag matters: 23 becomes 2, the WeChat label, and 65 becomes 6,
	 * which uses that same label. Tags below 10, from 70 upward, or negative (-15 becomes -1) fall
	 * to the "other" label.
	 */
	public static String getType(int tag){
		switch(tag / 10){
			case 1:{
				return CustomApp.getContext().getString(R.string.AppUtils_dianhuadingdan);
			}
			case 2:{
				return CustomApp.getContext().getString(R.string.AppUtils_weixindingdan);
			}
			case 3:{
				return CustomApp.getContext().getString(R.string.AppUtils_duanxindingdan);
			}
			case 4:{
				return CustomApp.getContext().getString(R.string.AppUtils_wangyedingdan);
			}
			case 5:{
				return CustomApp.getContext().getString(R.string.AppUtils_APPdingdan);
			}
			case 6:{
				return CustomApp.getContext().getString(R.string.AppUtils_weixindingdan);
			}
			
			default : return CustomApp.getContext().getString(R.string.AppUtils_qitadingdan);
		}
	}
	
	/**
	 * The config is a comma-separated list of "id:label" pairs, and the label of the first id
	 * equal to tag is returned, e.g. "1:A,2:B" with tag 2 gives "B". No match gives "". An empty
	 * config splits into one empty element, and Integer.parseInt then throws
	 * NumberFormatException, as it does for any non-numeric id.
	 */
	public static String getCategory(int tag){
		String categoryText="";
		String sys_category_set = CustomApp.getInstance().getConfigs().getSys_category_set();
		String[] sys_category_set_array = sys_category_set.split(",");
		if(sys_category_set_array.length > 0){
			for (String content : sys_category_set_array) {
				if (tag == Integer.parseInt(content.split(":")[0])){
					return  content.split(":")[1];
				}
			}
		}
		return categoryText;
	}
	/**
	 * Output is the day of month plus one, the resource suffix, two spaces, then HH:mm. A day of
	 * 31 becomes "32", with no month rollover. An unparseable string gives a null date, and
	 * Calendar.setTime then throws. The HH:mm formatter uses the device's default zone, while
	 * parsing goes through CommonUtils.setGMT8.
	 */
	public static String buildGoodsTime(String timeS){
		Date date_time = AppUtils.string2DateTime(timeS);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date_time);
		int day = calendar.get(Calendar.DAY_OF_MONTH)+1;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String formatDate = sdf.format(calendar.getTime());
		return day+""+CustomApp.getContext().getString(R.string.AppUtils_ri)+"  "+formatDate;
	}
	
	/**
	 * The pattern is chosen by length: 23 characters are read with milliseconds, 19 without. Any
	 * other length, or a parse failure, returns null. Null input throws NullPointerException on
	 * length().
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date string2DateTime(String date_time){
		Date date=null;
		try {
			if (date_time.length() == 23){
				date = string2DateTime(date_time, "yyyy-MM-dd HH:mm:ss.SSS");
			}else if (date_time.length() == 19){
				date = string2DateTime(date_time, "yyyy-MM-dd HH:mm:ss");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * A new formatter is built on every call, so no formatter state is shared between callers.
	 * ParseException is rethrown unchanged.
	 */
	public static Date string2DateTime(String date_time, String format)  throws ParseException{
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		CommonUtils.setGMT8(sdf);
		try {
			date = sdf.parse(date_time);
		} catch (ParseException e) {
			throw e;
		}
		return date;
	}
	
	
	/**
	 * The app counts as in the foreground only when a process whose name equals the package name
	 * has IMPORTANCE_FOREGROUND. A process named with a ":suffix" does not match, and a null list
	 * gives false.
	 */
	public static boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) CustomApp.getContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = CustomApp.getContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 根据进程号查找进程名，找不到时返回 null
	 * 
	 * @param context
	 * @param pid
	 * @return
	 */
	public static String getProcessName(Context context, int pid) {
		ActivityManager am = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> runningApps = am
				.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		// Linear scan that returns the first entry with a matching pid.
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}
	
	/**
	 * Matching is exact and case-sensitive. Four WeChat codes share one label, and null or unknown
	 * codes return "".
	 */
	public static String getPayType(String pay_type) {
		String type="";
		if (pay_type == null) return type;
		if (pay_type.equals("cash")){
			type =  CustomApp.getContext().getString(R.string.AppUtils_xianjin);
		}else if (pay_type.equals("alipay")){
			type =  CustomApp.getContext().getString(R.string.AppUtils_zhifubao);
		}else if (pay_type.equals("weixin") || pay_type.equals("wxpay") || pay_type.equals("wx_app_pay") || pay_type.equals("wx_passapp_pay")){
			type =  CustomApp.getContext().getString(R.string.AppUtils_weixin);
		}else if (pay_type.equals("icbc_bn_platform")){
			type =  CustomApp.getContext().getString(R.string.AppUtils_wallet);
		}
		return type;
	}
	
	
	
	/**
	 * Each digit is (int)(Math.random()*9)+1, so it lies in 1–9 and never 0. A len of 0 or less
	 * gives "".
	 */
	public static String randomNum(int len) {
		StringBuilder randomStr = new StringBuilder();
		for (int i = 0; i < len; i++) {
			int randomNum = (int) (Math.random() * 9) + 1;
			randomStr.append(randomNum);
		}
		return randomStr.toString();
	}
	
	/**
	 * 将其他坐标系的经纬度坐标转换为百度的经纬度坐标
	 * @param latLng
	 * @return
	 */
	public static LatLng toBD09(LatLng latLng) {
		// Declares the input as COMMON coordinates and returns the converter's output as a new
		// LatLng.
		CoordinateConverter converter  = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.COMMON);
		converter.coord(latLng);
		return converter.convert();
	}
	
}
