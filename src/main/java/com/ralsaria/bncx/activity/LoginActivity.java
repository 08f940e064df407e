/*
 * Runs the driver sign-in screen. A button press asks the server for the account's real cid,
 * reloads configuration with it, and only then posts the login request. When the loaded
 * configuration enables face recognition, login detours through a camera capture, a photo upload
 * and a delayed login call that carries the uploaded image URL. A successful login stores the
 * token, push tag, push id and driver record, starts MQTT and push registration, and opens
 * ListenOrderActivity. On creation it also prunes old log folders and checks background-start and
 * battery-optimization permissions. Hidden logo gestures let the server addresses be changed.
 */
package com.ralsaria.bncx.activity;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsaria.bncx.API;
import com.ralsaria.bncx.App;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.Configs;
import com.ralsaria.bncx.entity.Driver;
import com.ralsaria.bncx.entity.MessageBean;
import com.ralsaria.bncx.service.BaiduLocationService;
import com.ralsaria.bncx.service.MyMqttService;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.PhoneUtils;
import com.ralsaria.bncx.utils.SPUtils;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;
import com.ralsaria.bncx.utils.tackphotos.PhotoUtils;
import com.ralsaria.bncx.utils.uploadfile.UploadFile;
import com.ralsaria.bncx.view.ExitDialog;
import com.ralsaria.bncx.view.MyDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private Context ctx = null;
	private EditText userNameEt = null;
	private EditText userPwdEt = null;
	private Button loginBtn = null;
	private LinearLayout registBtn = null;
	private ImageView imageView = null;
	/**
	 * Read from the launching intent; when true, a saved account is still filled into the fields
	 * but login() is not called automatically.
	 */
	private boolean isBanAutoLogin = false;
	/**
	 * Shown only once a face photo has been captured, and hidden again on every failure path of
	 * the cid, config, login and capture steps.
	 */
	private RelativeLayout checkFaceLayout = null;

	public static final String TAG_IS_BAN_AUTO_LOGIN = "tag_is_ban_auto_login";//是否禁止自动登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		ctx = this;
		addAct(this);

		// Must be read before initView, because initView decides whether to auto-login.
		isBanAutoLogin = getIntent().getBooleanExtra(TAG_IS_BAN_AUTO_LOGIN, false);
		initView();//初始化控件监听器
		// The location service starts if either the build-time map constant or the map choice
		// saved in preferences equals BAIDU_MAP.
		if (TextUtils.equals(App.MAP, App.BAIDU_MAP) || TextUtils.equals(SPUtils.getString(App.UES_MAP), App.BAIDU_MAP)) {
			startService(new Intent(ctx, BaiduLocationService.class));//启动百度地图定位服务
		}
		// Both pruners keep only today's and yesterday's entries and swallow any error, so a
		// missing or unreadable log folder never blocks the screen.
		deleteLogFile();
		deleteCrashFile();

		// 人脸识别的gif图片
		checkFaceLayout = findViewById(R.id.act_login_facegif_layout);
		// Starts hidden; onActivityResult shows it after a successful capture.
		checkFaceLayout.setVisibility(View.GONE);
		ImageView imageView = findViewById(R.id.act_login_facegif);
		RequestOptions requestOptions = new RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
		// The RESOURCE strategy caches the decoded animation on disk rather than the raw source.
		Glide.with(ctx).load(R.mipmap.check_face).apply(requestOptions).into(imageView);

		// May open a permission dialog or the system battery-optimization prompt on top of this
		// screen before the user does anything.
		checkBackActivity();

		String message = getIntent().getStringExtra("message");
		// noTouch is only assigned inside initView, so this block depends on initView having run
		// first. The overlay blocks touches while the dialog is up, and both buttons dismiss it
		// and remove the overlay.
		if (message != null) {
			noTouch.setVisibility(View.VISIBLE);
			final ExitDialog exitDialog = new ExitDialog(this);
			exitDialog.setTitle(message)
					.setOnClickBottomListener(new ExitDialog.OnClickBottomListener() {
						@Override
						public void onPositiveClick() {
							exitDialog.dismiss();
							noTouch.setVisibility(View.GONE);
						}

						@Override
						public void onNegtiveClick() {
							exitDialog.dismiss();
							noTouch.setVisibility(View.GONE);
						}
					}).show();
		}
		logger.info("↓↓↓↓↓ 手机信息 ↓↓↓↓↓");
		logger.info("手机厂商：" + Build.BRAND);
		logger.info("手机型号：" + Build.MODEL);
		logger.info("系统版本号：" + Build.VERSION.RELEASE);
		logger.info("↑↑↑↑↑ 手机信息 ↑↑↑↑↑");
	}

	private void deleteLogFile() {
		try {
			File file = new File(Environment.getExternalStorageDirectory() + "/_ralsaria_err_logs/log/");
			if (!file.exists()) {
				return;
			}
			Calendar calendar = Calendar.getInstance();
			// Month and day are not zero padded, so month 1 day 9 ends in "-1-9". Folder names
			// must use that same form to survive.
			String today = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
			// Calendar.add rolls the month and year back correctly, so on the first of a month
			// yesterday is the previous month's last day.
			calendar.add(Calendar.DATE, -1);
			String yesterday = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
			// If the path is not a directory, listFiles returns null and the loop's
			// NullPointerException is caught below and only logged.
			File[] files = file.listFiles();
			for (File f : files) {
				String name = f.getName();
				// Exact name match: any other entry, including a differently formatted date, is
				// deleted recursively.
				if (!name.equals(today) && !name.equals(yesterday)) {
					CommonUtils.deleteAllFiles(f);
				}
			}
		} catch (Exception e) {
			logger.info("删除日志出错：" + e.getMessage());
		}
	}

	private void deleteCrashFile() {
		try {
			File file = new File(Environment.getExternalStorageDirectory() + "/_ralsaria_err_logs/crash/");
			if (!file.exists()) {
				return;
			}
			// Unlike the log pruner, these dates are zero padded and matched with contains, so
			// "err_log_2xxx_01_09.txt"-style names with a suffix are kept.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");

			Calendar calendar = Calendar.getInstance();
			String today = "err_log_" + sdf.format(calendar.getTime());
			calendar.add(Calendar.DATE, -1);
			String yesterday = "err_log_" + sdf.format(calendar.getTime());
			File[] files = file.listFiles();
			for (File f : files) {
				String name = f.getName();
				if (!name.contains(today) && !name.contains(yesterday)) {
					CommonUtils.deleteAllFiles(f);
				}
			}
		} catch (Exception e) {
			logger.info("删除日志出错：" + e.getMessage());
		}
	}

	private void initView() {
		imageView = findViewById(R.id.act_login_lc);
		registBtn = findViewById(R.id.act_login_regist);
		userNameEt = findViewById(R.id.login_username_et);
		userPwdEt = findViewById(R.id.login_userpwd_et);
		loginBtn = findViewById(R.id.login_btn);
		// noTouch is also used by onCreate's message dialog after this method returns.
		noTouch = findViewById(R.id.noTouch);

		int appLogo = getAppLogo();
		imageView.setImageResource(appLogo);

		// The register entry exists only when the build flag CustomApp.isShow_regist_btn is set.
		registBtn.setVisibility(CustomApp.isShow_regist_btn ? View.VISIBLE : View.GONE);//定制注册按钮是否显示

		loginBtn.setOnClickListener(new View.OnClickListener() {//登录
			@Override
			public void onClick(View arg0) {
				// A manual press starts with the cid lookup, not login(). getDriverCid reaches
				// login() only after the cid and configuration requests both succeed.
				getDriverCid();
			}
		});
		registBtn.setOnClickListener(new View.OnClickListener() {//注册
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ctx, RegistForAppActivity.class);
				startActivity(intent);
			}
		});
		// A long press opens an editor prefilled with the four server addresses.
		imageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final MyDialog dialog = new MyDialog(LoginActivity.this);
				// The et fields are first read from preferences when the activity is built. If one
				// is empty it falls back to the API or MqttService default; otherwise it is reread
				// so that values saved by an earlier dialog show up.
				if (TextUtils.isEmpty(et1)) {
					et1 = API.SERVICE_URL_PREFERRED;
				} else {
					et1 = SPUtils.getString("SERVICE_URL_PREFERRED");
				}
				if (TextUtils.isEmpty(et2)) {
					et2 = API.MPUSH_SERVICE_URL;
				} else {
					et2 = SPUtils.getString("MPUSH_SERVICE_URL");
				}
				if (TextUtils.isEmpty(et3)) {
					if(TextUtils.equals("ud464","d10003")){
						et3 = MyMqttService.LAO_TAXI_HOST;
					}else{
						et3 = MyMqttService.HOST;
					}
				} else {
					et3 = SPUtils.getString("MQTT_URL");
				}
				if (TextUtils.isEmpty(et4)) {
					et4 = API.LOCATION_SERVICE_URL;
				} else {
					et4 = SPUtils.getString("LOCATION_SERVICE_URL");
				}
				dialog.setEt1(et1).setEt2(et2).setEt3(et3).setEt4(et4).setOnClickBottomListener(new MyDialog.OnClickBottomListener() {

					@Override
					public void onPositiveClick(String et1, String et2, String et3, String et4) {
						// The main, push and location addresses go through setServiceUrl, while
						// the MQTT host is written straight to preferences under MQTT_URL.
						setServiceUrl(et1, et2, et4);
						SPUtils.putString("MQTT_URL", et3);
						dialog.dismiss();
					}

					@Override
					public void onNegtiveClick() {
						dialog.dismiss();
					}
				}).show();

				// Returning false leaves the long press unconsumed, so the framework still
				// delivers a click on release, and that click counts toward the tap counter below.
				return false;
			}
		});

		// Taps within 3000 ms of the previous one increment onclick; a slower tap resets it to 1.
		// Trace: nine quick taps bring onclick to 9, and the tenth sees 9 > 8 and reveals the
		// channel spinner.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onclick > 8) {
					spinner = findViewById(R.id.spinner);
					spinner.setVisibility(View.VISIBLE);
					if (TextUtils.equals("ud464", "ud464")) {
						arrayStrings = new String[]{"请选择一个通道", "通道1"};
					} else {
						arrayStrings = new String[]{"请选择一个通道", "通道1", "通道2", "通道3", "通道4"};
					}
					ArrayAdapter<String> spinneradapter = new ArrayAdapter<String>(LoginActivity.this, R.layout.spinner_list, arrayStrings);
					spinner.setAdapter(spinneradapter);
					// Every tap while onclick is above 8 rebuilds the adapter and listener.
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Resetting the counter sends the next tap back to the counting
							// branch, so the spinner must be unlocked again with fresh taps.
							onclick = 0;
							// Position 0 is the prompt row and changes no address, yet
							// changeServiceToPreferred below still runs for it.
							switch (position) {
								case 0:

									break;
								case 1:
									setServiceUrl(API.SELECT_SERVICE_URL_1, API.SELECT_MPUSH_URL_1,API.SELECT_LOCATION_SERVICE_URL);
									break;
								case 2:
									setServiceUrl(API.SELECT_SERVICE_URL_2, API.SELECT_MPUSH_URL_2,API.SELECT_LOCATION_SERVICE_URL);
									break;
								case 3:
									// Channel 3 pairs its own service URL with push URL 1 and the
									// second location URL; channels 1, 2 and 4 use the first
									// location URL.
									setServiceUrl(API.SELECT_SERVICE_URL_3, API.SELECT_MPUSH_URL_1,API.SELECT_LOCATION_SERVICE_URL2);
									break;
								case 4:
									setServiceUrl(API.SELECT_SERVICE_URL_4, API.SELECT_MPUSH_URL_1,API.SELECT_LOCATION_SERVICE_URL);
									break;
							}
							API.changeServiceToPreferred();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
				} else {
					// lastTime starts at construction time, so even the very first tap is timed
					// against when the activity was created.
					long limitTime = System.currentTimeMillis() - lastTime;
					if (limitTime < 3000) {
						onclick++;
					} else {
						onclick = 1;
					}
					lastTime = System.currentTimeMillis();
				}
			}
		});

		Driver driver = AppUtils.getDriverInfo();
		if (driver == null) {
			return;
		}
		if (driver.getAccount() != null && !driver.getAccount().equals("")) {
			userNameEt.setText(driver.getAccount());
			userPwdEt.setText(driver.getPasswd());
			if(!isBanAutoLogin){
				// Auto-login calls login() directly and skips the cid and configuration requests.
				// It therefore uses whatever CustomApp.CID and sysConfig already hold.
				login();
			}
		}
	}

	/**
	 * 查询登录账号的真实cid
	 */
	private void getDriverCid() {
		// Gatekeeper for a manual login: the network, GPS and non-empty fields are checked before
		// the account and password are posted to fetch the account's uuid.
		if (!CommonUtils.checkNet(this)) {
			Toast.makeText(this, R.string.LoginActivity_wangluoyiduankai, Toast.LENGTH_LONG).show();
			return;
		}
		if (!CommonUtils.checkGPS(ctx)) {// 判断GPS是否开启
			new AlertDialog.Builder(ctx).setMessage(R.string.LoginActivity_ninweikaiqidingweiquanxian)
					.setPositiveButton(R.string.LoginActivity_qianwangkaiqi, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							CommonUtils.openGpsSetting(ctx);
						}
					}).setNegativeButton(R.string.LoginActivity_quxiao, null).show();
			return;
		}
		String account = userNameEt.getText().toString().trim();
		String password = userPwdEt.getText().toString().trim();

		if (account.equals("") || password.equals("")) {
			Toast.makeText(ctx, R.string.LoginActivity_qingshuruyonghuminghuomima, Toast.LENGTH_SHORT).show();
			return;
		}

		String url = API.QUERY_RIVER_CID_URL;
		Map<String, String> params = NetUtils.buildParams();
		params.put("account", account);
		params.put("passwd", password);
		OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
			@Override
			public void requestSuccess(String result) {
				logger.info("请求服务器，获取当前登录帐号真实的cid 返回结果：" + result);
				closeProgressDialog();
				try {
					JSONObject  json = new JSONObject(result);
					// The code is compared as a string. org.json's getString turns a numeric 1
					// into "1", so both forms succeed.
					if (json.has("code") && json.getString("code").equals("1")) {
						// 获取真实cid
						JSONObject jsonObject = json.getJSONObject("data");
						// The uuid becomes the global CustomApp.CID before the configuration
						// request, so later requests built by NetUtils can use it.
						String cid = jsonObject.getString("uuid");
						logger.info("请求服务器，获取当前登录帐号真实的cid：" + cid);
						CustomApp.CID = cid;
						// 获取配置信息后，再登陆
						getConfigFromService(cid);
					} else {
						// 登录失败
						checkFaceLayout.setVisibility(View.GONE);
						// Any reply without code "1", including one with no code at all, is
						// reported as wrong credentials.
						showDialogFromBase(getString(R.string.LoginActivity_zhanghuminghuomimacuowu), false);
						logger.info("请求服务器，获取当前登录帐号真实的cid失败：" + json.getString("message"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showDialogFromBase(getString(R.string.LoginActivity_zhanghaomingmimacuowu) + e.getMessage(), false);
					logger.info("请求服务器，获取当前登录帐号真实的cid失败：" + e.getMessage());
				}
			}

			@Override
			public void requestFailure(Request request, IOException e) {
				e.printStackTrace();
				checkFaceLayout.setVisibility(View.GONE);
				// The toast names the current SERVICE_URL so the user can see which server could
				// not be reached.
				Toast.makeText(ctx, API.SERVICE_URL + "连接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onBefore(Request request) {

			}

			@Override
			public void onAfter() {
				// onAfter closes the progress dialog whether the request succeeded or failed.
				closeProgressDialog();
			}
		});
	}

	//此处如果是首次登录，则使用cid重新获取配置信息，然后再登录
	private void getConfigFromService(String cid) {
		// The cid argument is only logged here; the request body comes entirely from
		// NetUtils.buildParams.
		logger.info("首次登录重新获取配置信息，使用真实的cid：" + cid);
		final String url = API.CONFIG_URL;
		final Map<String, String> params = NetUtils.buildParams();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String key = entry.getKey();
			logger.info("LoginActiviy手机信息Key = " + key + ",value=" + entry.getValue());
		}
		final Gson gson = new Gson();
		String json = gson.toJson(params);
		logger.info("首次登录重新获取配置信息，使用真实的cid,请求参数：" + json);
		OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// A reply without a success key does nothing at all: no login, no message and
					// no layout change.
					if (json.has("success")) {
						if (json.getBoolean("success")) {
							logger.info("获取配置信息：" + json.getString("data"));
							Configs configs = gson.fromJson(json.getString("data"), Configs.class);
							((CustomApp) getApplication()).setConfigs(configs);
							sysConfig = CustomApp.getInstance().getConfigs();
							String s = gson.toJson(configs);
							logger.info("首次登录重新获取配置信息：" + s);
							// Login runs only after configuration has loaded, which keeps the
							// face-recognition branch in step with the server.
							login();
						} else {
							logger.info("首次登录重新获取配置信息 失败了：" + json.getString("message"));
							Toast.makeText(ctx, json.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					logger.info("首次登录重新获取配置信息 失败了：" + e.getMessage());
				}
			}

			@Override
			public void requestFailure(Request request, IOException e) {
				checkFaceLayout.setVisibility(View.GONE);
				Toast.makeText(ctx, getString(R.string.service_err), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onBefore(Request request) {

			}

			@Override
			public void onAfter() {
				closeProgressDialog();
			}

		});
	}

	/**
	 * Reached from auto-login and after configuration loads. It repeats the network, GPS and
	 * empty-field checks, then picks the face or plain path from sysConfig.
	 */
	protected void login() {
		if (!CommonUtils.checkNet(this)) {
			Toast.makeText(this, R.string.LoginActivity_qingjianchanindewangluo, Toast.LENGTH_LONG).show();
			return;
		}
		if (!CommonUtils.checkGPS(ctx)) {// 判断GPS是否开启
			new AlertDialog.Builder(ctx).setMessage(R.string.LoginActivity_qingxiankaiqidingweiquanxian)
					.setPositiveButton(R.string.LoginActivity_kaiqi, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							CommonUtils.openGpsSetting(ctx);
						}
					}).setNegativeButton(R.string.LoginActivity_quxiao, null).show();
			return;
		}
		String account = userNameEt.getText().toString().trim();
		String password = userPwdEt.getText().toString().trim();

		if (account.equals("") || password.equals("")) {
			Toast.makeText(ctx, R.string.LoginActivity_qingshuruyonghuminghemima, Toast.LENGTH_SHORT).show();
			return;
		}

		// 如果开启司机人脸识别，则先显示提示，延时后启动拍照
		if (CommonUtils.string2boolean(sysConfig.getDriver_face_recognition_enable())) {
			logger.info("启动人脸识别登录");
			showProgressDialog(getString(R.string.LoginActivity_jijiangjinrurenlianshibiexitong));
			// The 3000 ms delay keeps the notice on screen before the camera opens.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					closeProgressDialog();
					takePhoto();
				}
			}, 3000);
		} else {
			logger.info("没有开启 启动人脸识别登录");

			// The progress dialog is skipped if the activity is already finishing, but the login
			// request is still sent.
			if (!isFinishing()) {
				showProgressDialog(getString(R.string.LoginActivity_dengluzhong));
			}
			// A null image URL means real_time_face_pic is left out of the request.
			startLogin(null);
		}
	}

	protected void startLogin(String imageUrl) {
		final String account = userNameEt.getText().toString().trim();
		String password = userPwdEt.getText().toString().trim();
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getSimOperator yields the SIM's operator code, or an empty string when no SIM is ready;
		// that value is sent as is.
		String operator = telManager.getSimOperator();

		final String url = API.LOGIN_URL;
		Map<String, String> params = NetUtils.buildParams();
		// The base parameters are logged before the account and password are added, so the
		// credentials stay out of that log line.
		Gson g = new Gson();
		String json = g.toJson(params);
		logger.info("登录,请求基本参数：" + json);
		params.put("account", account);
		params.put("passwd", password);
		if (imageUrl != null) {
			params.put("real_time_face_pic", imageUrl);
		}
		params.put("operator", operator);
		params.put("device_no", CommonUtils.getNiuMa());
		String newMac = PhoneUtils.getNewMac();
		params.put("mac_no", newMac);
		params.put("device_token", CustomApp.DEVICE_TOKEN);
		OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
			@Override
			public void requestSuccess(String result) {
				// The raw response holds the session token, so only the masked copy is printed and
				// logged.
				String loggedResult = maskLoginToken(result);
				CommonUtils.printLogToConsole(true, "登录：" + loggedResult);
				logger.info("登录：" + loggedResult);
				closeProgressDialog();

				try {
					JSONObject json = new JSONObject(result);
					if (json.has("success")) {
						if (json.getBoolean("success")) {
							// data must carry token, push_tag, push_id and driver. If any is
							// missing, getString throws, the catch below only prints it, and the
							// user sees no message.
							JSONObject dataObject = json.getJSONObject("data");
							String token = dataObject.getString("token");// 登录返回的token
							String cid = dataObject.getString("push_tag");// 登录返回的cid
							String pushId = dataObject.getString("push_id");// 推送别名
							String driverInfoStr = dataObject.getString("driver");
							Driver driver = new Gson().fromJson(driverInfoStr, Driver.class);
							// Token, push tag and push id are stored before the MQTT service and
							// push init run, since those start immediately afterward.
							CustomApp.setToken(token);
							CustomApp.setPushTag(cid);
							CustomApp.setPushId(pushId);
							AppUtils.saveDriverInfo(driver);// 保存司机信息
							AppUtils.saveLoginState(true);// 保存登录状态
							logger.info("开始注册MQTT");
							MyMqttService.startService(LoginActivity.this);// 启动mqtt连接
							logger.info("开始注册MPUSH");
							CustomApp.mpushInit(pushId, cid);
							logger.info("开始注册JPUSH");
							setAlias(pushId);

							setTag(cid);

							startActivity(new Intent(ctx, ListenOrderActivity.class));

							// Finishing removes the login screen from the back stack, so Back from
							// ListenOrderActivity does not return here.
							finish();
						} else {
							checkFaceLayout.setVisibility(View.GONE);
							showDialogFromBase(json.getString("message"), false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(Request request, IOException e) {
				e.printStackTrace();
				checkFaceLayout.setVisibility(View.GONE);
				Toast.makeText(ctx, getString(R.string.service_err), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onBefore(Request request) {

			}

			@Override
			public void onAfter() {
				closeProgressDialog();
			}

		});
	}

	/**
	 * Replaces data.token with "***" and leaves everything else. Example:
	 * {"data":{"token":"abc","push_id":"7"}} becomes {"data":{"token":"***","push_id":"7"}}. Text
	 * that is not JSON comes back unchanged.
	 */
	private static String maskLoginToken(String result) {
		try {
			JSONObject json = new JSONObject(result);
			JSONObject data = json.optJSONObject("data");
			if (data != null && data.has("token")) {
				data.put("token", "***");
			}
			return json.toString();
		} catch (JSONException e) {
			return result;
		}
	}

	/**
	 * Registers the cid as the single JPush tag; the outcome is only logged, with code 0 meaning
	 * success.
	 */
	protected void setTag(final String cid) {

		Set<String> tags = new HashSet<String>();
		tags.add(cid);

		JPushInterface.setTags(ctx, tags, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				switch (code) {
					case 0:
						CommonUtils.printLogToConsole("JPush: 设置 标签 成功");
						logger.info("JPush: 设置 标签 成功 " + cid);
						break;

					default:
						logger.info("JPush: 设置 标签 失败 code:" + code + ", Tag:" + cid);
						CommonUtils.printLogToConsole("JPush: 设置 标签 失败 code:" + code);
						break;
				}
			}
		});
	}

	/**
	 * 启动拍照
	 */
	private void takePhoto() {
		// createTempFile adds random characters between the prefix and ".jpg", so captures never
		// overwrite each other. The Uri is kept in imageUri for onActivityResult, while PhotoUtils
		// receives the File itself.
		try {
			File faceDir = new File(AppUtils.APP_PATH_FACE_PHOTO);
			faceDir.mkdirs();
			File file = File.createTempFile("face_001", ".jpg", faceDir);
			// 适配android 7.0，不能直接映射物理地址，需要通过FileProvider
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// The authority must match a FileProvider declared with this package name plus
				// ".fileprovider"; otherwise getUriForFile throws IllegalArgumentException.
				imageUri = FileProvider.getUriForFile(LoginActivity.this, getPackageName() + ".fileprovider", file);
			} else {
				imageUri = Uri.fromFile(file);
			}
			PhotoUtils.takePicture(LoginActivity.this, PHOTO_REQUEST, file);
		} catch (IOException e) {
			logger.info("人脸识别拍照前，创建临时照片文件异常：" + e.getMessage());
		}
	}

	private Uri imageUri;//原图
	private static final int PHOTO_REQUEST = 100;

	/**
	 * Only PHOTO_REQUEST is handled. A good capture is decoded from imageUri, saved again as
	 * face_001.jpg and uploaded; cancel or failure hides the face layout and explains why.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
			case PHOTO_REQUEST:
				if (resultCode == RESULT_OK) {
					checkFaceLayout.setVisibility(View.VISIBLE);
					Bitmap bitmap = PhotoUtils.getBitmapFromUri(imageUri, this);
					String bitmapPath = PhotoUtils.saveBitmapToFile(bitmap, "face_001.jpg");
					logger.info("压缩处理后的照片本地地址：" + bitmapPath);
					uploadFacePhoto(bitmapPath);
				} else {
					checkFaceLayout.setVisibility(View.GONE);
					showDialogFromBase(getString(R.string.LoginActivity_ninfangqilepaizhaohuozhepaizhaoshibai), false);
				}
				break;
		}
	}

	/**
	 * 上传人像图片
	 */
	private void uploadFacePhoto(String bitmapPath) {
		// Repeats the network and GPS checks, then uploads the processed photo on UploadFile's own
		// thread and continues to startLogin with the returned URL.
		logger.info("开始上传人像图片");
		System.out.println("开始上传人像图片:" + bitmapPath);
		if (!CommonUtils.checkNet(this)) {
			Toast.makeText(this, R.string.LoginActivity_qingjianchawangluo, Toast.LENGTH_LONG).show();
			return;
		}
		if (!CommonUtils.checkGPS(ctx)) {// 判断GPS是否开启
			new AlertDialog.Builder(ctx).setMessage(R.string.LoginActivity_ninjiangwufazhengchangshiyong)
					.setPositiveButton(R.string.LoginActivity_qianwangkaiqi, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							CommonUtils.openGpsSetting(ctx);
						}
					}).setNegativeButton(R.string.LoginActivity_quxiao, null).show();
			return;
		}
		final String url = API.UPLOAD_FILE_URL;
		NetUtils.buildParams();
		UploadFile uploadFile = new UploadFile(bitmapPath, url, new UploadFile.OnUploadResultListener() {
			@Override
			public void success(String result) {
				// The inner Runnable calls this same method again on the main thread, where the
				// looper check passes and the JSON handling runs.
				if (Looper.myLooper() != Looper.getMainLooper()) { // called on UploadFile's thread: the UI work runs on the main thread
					runOnUiThread(new Runnable() { public void run() { success(result); } });
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					logger.info("上传人像图片返回结果：" + result);
					if (json.has("success")) {
						if (json.getBoolean("success")) {
							Gson gson = new Gson();
							List<String> imagesList = gson.fromJson(json.getString("data"), new TypeToken<List<String>>() {
							}.getType());
							// Only the first returned URL is used; an empty list shows the
							// submission-failed dialog and stops.
							if (imagesList.size() > 0) {
								final String imgUrl = imagesList.get(0);
								// By now this code is already on the main thread, so the Runnable
								// runs at once; the Handler then waits 5000 ms before calling
								// startLogin with the image URL.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												startLogin(imgUrl);// 调用登录接口
											}
										}, 5000);
									}
								});
							} else {
								showDialogFromBase(getString(R.string.LoginActivity_renxiangxinxitijiaoshibai), false);
							}
						} else {
							showDialogFromBase(json.getString("message"), false);
						}
					}
				} catch (JSONException e) {
					logger.info("上传人像图片请求服务器失败：" + e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void failed(String msg) {
				if (Looper.myLooper() != Looper.getMainLooper()) { // called on UploadFile's thread: the UI work runs on the main thread
					runOnUiThread(new Runnable() { public void run() { failed(msg); } });
					return;
				}
				// Failure closes any progress dialog and shows the uploader's message. The face
				// layout stays as it is.
				closeProgressDialog();
				Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
			}
		});
		uploadFile.start();
	}


	/**
	 * Registers the server's push id as the JPush alias; like setTag it only logs the result code.
	 */
	protected void setAlias(final String id) {
		JPushInterface.setAlias(ctx, id, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> aliases) {
				switch (code) {
					case 0:
						logger.info("JPush: 设置别名成功 " + id);
						CommonUtils.printLogToConsole("JPush: 设置别名成功");
						break;
					default:
						logger.info("JPush: 设置别名失败 code:" + code + ", Alias:" + id);
						CommonUtils.printLogToConsole("JPush: 设置别名失败 code:" + code);
				}
			}
		});
	}

	/**
	 * 检查后台弹出界面权限及电池优化白名单
	 */
	private void checkBackActivity() {
		// Device brands are matched in order on the lowercased phone info, and the first match
		// wins. The battery-optimization check below runs for every device.
		CommonUtils.printLogToConsole("当前机型：" + com.wellelor.autostart.utils.PhoneUtils.getPhoneInfo());
		if (com.wellelor.autostart.utils.PhoneUtils.getPhoneInfo().toLowerCase().contains("vivo".toLowerCase())) {
			// checkVivo returns 1 both for a denied state and whenever it cannot read one, so any
			// failure also shows the dialog.
			if (checkVivo(this) == 1) {
				showNormalMoreButtonDialog();//没有选择允许
			}
		} else if (com.wellelor.autostart.utils.PhoneUtils.getPhoneInfo().toLowerCase().contains("oppo".toLowerCase())) {
			checkOppo();
		} else if (com.wellelor.autostart.utils.PhoneUtils.getPhoneInfo().toLowerCase().contains("mi".toLowerCase())) {
			if (!checkXiaomi()) {
				showNormalMoreButtonDialog();
			}
		}
		if (!isWhiteList()) {
			requestIgnoreBatteryOtimizations();

		}
	}

	/**
	 * 检查白名单
	 *
	 * @return
	 */
	private boolean isWhiteList() {
		// Below API 23 this always returns false, so the caller still sends the
		// ignore-optimizations request there.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (pm == null || Build.VERSION.SDK_INT < 23) {
			return false;
		}

		boolean isIgnoring = pm.isIgnoringBatteryOptimizations(getPackageName());
		if (isIgnoring) {
			return true;
		}

		return false;
	}

	/**
	 * 请求忽略电池优化
	 */
	public void requestIgnoreBatteryOtimizations() {
		// Opens the system prompt for this package; any exception from startActivity is printed
		// and otherwise ignored.
		try {
			Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
			intent.setData(Uri.parse("package:" + getPackageName()));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 适配小米手机
	 *
	 * @return
	 */
	private boolean checkXiaomi() {
		// Calls the hidden checkOpNoThrow through reflection for this uid and package. Any
		// reflection or cast failure returns false, which makes the caller show the permission
		// dialog.
		try {
			AppOpsManager ops = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
			Integer op = 10021;//这个值可以通过AppOpsManager的source文件查看
			Method method = ops.getClass().getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
			Integer result = (Integer) method.invoke(ops, op, Process.myUid(), getPackageName());
			return result == AppOpsManager.MODE_ALLOWED;
		} catch (Exception e) {
			CommonUtils.printLogToConsole("checkxiaomi not support >>> " + e.getMessage());
		}
		return false;
	}


	private boolean checkOppo() {
		return false;
	}

	/**
	 * Queries a vendor content provider for this package's row and returns its currentstate
	 * column. With no provider, no row or any Throwable it returns TYPE_FAIL, which is 1.
	 */
	public static int checkVivo(Context context) {
		int TYPE_FAIL = 1;
		String packageName = context.getPackageName();
		Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
		String selection = "pkgname = ?";
		String[] selectionArgs = new String[]{packageName};
		try {
			Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int currentstate = cursor.getInt(cursor.getColumnIndex("currentstate"));
					cursor.close();
					return currentstate;
				} else {
					cursor.close();
					return TYPE_FAIL;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return TYPE_FAIL;
	}

	//region 权限弹框
	private void showNormalMoreButtonDialog() {
		// Confirming sends the user to the app's settings page via toAppSetting; cancelling just
		// closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setTitle(getString(R.string.permission_dialog_title));
		builder.setIcon(getAppIcon());
		builder.setMessage(getString(R.string.permission_dialog_message));
		builder.setPositiveButton(getString(R.string.SubmitPayActivity_queren), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				toAppSetting();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.SubmitPayActivity_quxiao), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	//endregion

	// 登录页不处理推送消息
	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MessageBean event) {
	}


	private String[] arrayStrings;
	/**
	 * Initialized when the activity object is created, so the tap counter measures the first tap
	 * from that moment.
	 */
	private long lastTime = System.currentTimeMillis();
	/**
	 * Tap counter for the hidden channel selector; once it exceeds 8 the spinner is shown, and a
	 * selection resets it to 0.
	 */
	private int onclick = 0;


	private Spinner spinner;

	private FrameLayout noTouch;

	/**
	 * Read from preferences once, at construction. The long-press handler rereads them whenever
	 * they are non-empty, so later saves are picked up.
	 */
	private String et1 = SPUtils.getString("SERVICE_URL_PREFERRED");
	private String et2 = SPUtils.getString("MPUSH_SERVICE_URL");
	private String et3 = SPUtils.getString("MQTT_URL");
	private String et4 = SPUtils.getString("LOCATION_SERVICE_URL");

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
