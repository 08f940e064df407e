/*
 * Turns JSON push payloads into app actions: each payload carries msgId, msgSq, sendTimestamp,
 * type and data, and is dropped at once when its msgSq and msgId pair has been seen before. The
 * singleton's processCustomMessage dispatches on the type string to private handlers that
 * broadcast order-state intents, start activities, post requests through OkHttpClientManager, zip
 * and upload logs, or synthesise and play a spoken notice. The handlers share static state held in
 * CustomApp and App, such as the dedup list, the orderStatuChangeds map, the login and listening
 * flags and the current Configs. One MediaPlayer is created on the first spoken notice and reused
 * after that; its listeners reset it and close the push dialog when playback ends.
 */
package com.ralsaria.bncx.broadcast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.google.gson.Gson;
import com.ralsaria.bncx.API;
import com.ralsaria.bncx.App;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.activity.ListenOrderActivity;
import com.ralsaria.bncx.activity.OrderDetailsActivity;
import com.ralsaria.bncx.activity.PushDialogActivity;
import com.ralsaria.bncx.activity.WebViewActivity;
import com.ralsaria.bncx.entity.Configs;
import com.ralsaria.bncx.entity.Evaluate;
import com.ralsaria.bncx.entity.MessageBean;
import com.ralsaria.bncx.entity.Notify;
import com.ralsaria.bncx.entity.Order;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.XZip;
import com.ralsaria.bncx.utils.baidutts.BaiduSyntherizer;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;
import com.ralsaria.bncx.utils.originalsynthesis.OriginalSynthesisHelper;
import com.ralsaria.bncx.utils.uploadfile.UploadFileAndParams;
import com.ralsaria.bncx.view.PayInfoDialogAct;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PushCoreProcessor {

	@SuppressWarnings("unused")
	private static final String TAG = "PushCoreProcessor";

	/**
	 * Log4j logger for this class; most branches write to it as well as to the console helper.
	 */
	Logger logger = Logger.getLogger(getClass());

	/**
	 * Lazily created in getInstance and reused after that, so the MediaPlayer and the Handler
	 * below are shared by every caller.
	 */
	private static PushCoreProcessor pushCoreProcessor = null;

	@SuppressWarnings("unused")
	private BaiduSyntherizer synthesizer;

	/**
	 * Stays null until the first type 2 notice arrives in handlerNotifyInfo; one player serves
	 * every later notice, so a new notice cuts off any one still playing.
	 */
	private MediaPlayer alertPlayer = null;

	private PushCoreProcessor() {}

	/**
	 * Creates the instance on the first call and hands back the same object on every later call.
	 */
	public static PushCoreProcessor getInstance() {
		if (pushCoreProcessor == null)
			pushCoreProcessor = new PushCoreProcessor();
		return pushCoreProcessor;
	}

	/**
	 * 处理接收到的推送
	 * 
	 * @param context
	 * @param customContentString
	 */
	public void processCustomMessage(Context context, String customContentString) {
		// The payload must contain msgId, msgSq, sendTimestamp and type; if any of them is
		// missing, getInt, getString or getLong throws JSONException, which the catch at the end
		// swallows, so the push is ignored.
		logger.info("####　收到推送:" + customContentString);
		CommonUtils.printLogToConsole("**********收到推送**************");
		Log.i(CustomApp.DEBUG_TAG, "**********收到推送**************");
		try {
			JSONObject cusJson = new JSONObject(customContentString);

			//type 1=新订单 2=订单取消 3=提交位置信息都赖迟时间 4=系统消息 5=强制退出

			// 订单或消息去重
			String msgSq = "";
			int msgId = 0;
			msgId = cusJson.getInt("msgId");
			msgSq = cusJson.getString("msgSq");

			logger.info("msgId：" + msgId + "；msgSq：" + msgSq);

			// isNewMsg returns true when the pair is already known, so true here means a duplicate
			// and stops processing before any type is handled.
			boolean isNewMsg = isNewMsg(msgSq, msgId);
			// 是重复消息
			if (isNewMsg) {
				logger.info("获取了重复的推送订单");
				CommonUtils.printLogToConsole("获取了重复的推送订单");
				return;
			} else {
				logger.info("不是重复订单");
				CommonUtils.printLogToConsole("不是重复订单！！！！！");
			}

			// 推送时间戳
			long sendTimestampServer = cusJson.getLong("sendTimestamp");
			logger.info("服务器推送时间：" + sendTimestampServer);
			CommonUtils.printLogToConsole("服务器推送时间：" + sendTimestampServer);
			// 如果时间戳陈旧,消息过期了不再播报
			long crtTimestampClient = System.currentTimeMillis();
			logger.info("手机时间：" + crtTimestampClient);
			CommonUtils.printLogToConsole("手机时间：" + crtTimestampClient);
			// 见 getConfig接口返回的push_check_time字段
			long duration = Long.parseLong(CustomApp.getInstance().getConfigs().getPush_check_time());
			// isOverTime is true when the server timestamp falls within duration milliseconds
			// before the phone clock. Example: duration 60000, phone 1000000 and server 950000
			// give 950000 > 940000, so it is true; a server value of 930000 gives false. A server
			// time ahead of the phone clock also gives true.
			boolean isOverTime = false;
			if (sendTimestampServer > (crtTimestampClient - duration)) {
				isOverTime = true;
				logger.info("服务器推送时间大于（手机时间-60*1000）");
				CommonUtils.printLogToConsole("服务器推送时间大于（手机时间-60*1000）");
			}

			// The type is compared as a string, so a payload whose type is the number 1 still
			// matches "1" because getString converts it. Any type not listed below falls through
			// with no action.
			String d = cusJson.getString("type");

			if (d.equals("1")) {
				// Only new orders are subject to the freshness window and the login check; every
				// other type is handled whatever its timestamp.
				if (isOverTime) {
					if (!AppUtils.getLoginState()) {
						logger.info("没有登录，不推送");
						CommonUtils.printLogToConsole("没有登录，不推送");
						return;
					}

					String orderStr = cusJson.getString("data");
					handlerNewOrder(context, orderStr);
				}
			}

			// 不处理
			else if (d.equals("2")) {
			}

			else if (d.equals("3")) {
				// Type 3 requires an integer in data; the value is passed on, but the receiving
				// method does nothing with it.
				int delayTime = cusJson.getInt("data");
				setSubmitLocationInfoDelayTime(delayTime);
			} else if (d.equals("4")) {
				String orderStr = cusJson.getString("data");
				handlerNotifyInfo(context, orderStr);
			} else if (d.equals("5")) {
				// Forced logout: the saved login state and the listening flag are both cleared
				// before all activities are closed, so a later new-order push is rejected by both
				// the login check and the listening check.
				AppUtils.saveLoginState(false);
				CustomApp.isCanListenOrder = false;
				CustomApp.closeAllActivity(false);
				Toast.makeText(CustomApp.getContext(), R.string.PushCoreProcessor_ninbeiqiangzhituichu, Toast.LENGTH_LONG).show();
			}

			// 服务返回评价内容
			else if (d.equals("6")) {
				String orderStr = cusJson.getString("data");
				CommonUtils.printLogToConsole("用户评价：" + orderStr);
				handlerEvaluate(orderStr);
			}

			// 服务返回实际收费金额，该订单完成
			else if (d.equals("7")) {
				String orderStr = cusJson.getString("data");
				CommonUtils.printLogToConsole("收费成功：" + orderStr);
				handlerPrice(orderStr);
			}

			// 上传日志
			else if (d.equals("901")) {
				String data = cusJson.getString("data");
				CommonUtils.printLogToConsole("上传日志：" + data);
				handlerLogger();
			}

			// 打开服务器下发的核查页面
			else if (d.equals("902")) {
				String data = cusJson.getString("data");
				checkOrder(data);
			}
			
			//已经接单且未完成的订单,被乘客取消
			else if (d.equals("10")) {
				CommonUtils.printLogToConsole("已经接单且未完成的订单,被乘客取消：" + cusJson.getString("data"));
				logger.info("已经接单且未完成的订单,被乘客取消：" + cusJson.getString("data"));
				
				handlerCancelOderByUser(context,cusJson.getString("data"));
			}
			
			// 获取服务器参数并更新
			else if (d.equals("111")) {
				String data = cusJson.getString("data");
				CommonUtils.printLogToConsole("获取服务器参数并更新：" + data);
				updateConfig(context);
			}

			// 112，后台要求APP彻底关闭
			else if (d.equals("112")) {
				String data = cusJson.getString("data");
				CommonUtils.printLogToConsole("彻底关闭app：" + data);
				dialogMessage(context, data);
			}
			
			// 从订单队列直接打开order
			else if (d.equals("113")) {
				String orderStr = cusJson.getString("data");
				CommonUtils.printLogToConsole("补发推送，接单成功，直接打开详情页，删除队列中的order" + orderStr);
				logger.info("补发推送，接单成功，直接打开详情页，删除队列中的order" + orderStr);
				// The order is opened straight from the pushed JSON; OpenDetails decides from the
				// current screen whether anything happens.
				Order order = new Gson().fromJson(orderStr, Order.class);
				OpenDetails(order);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新服务器配置
	 */
	private void updateConfig(final Context context) {
		// Posts the common parameters to the config URL. A reply with success true replaces the
		// app-wide Configs, which also changes the push_check_time used for the freshness window;
		// success false shows the server message; a reply without success and any network failure
		// are ignored.
		final String url = API.CONFIG_URL;

		// 参数
		Map<String, String> params = NetUtils.buildParams();

		for (Map.Entry<String, String> entry : params.entrySet()) {
			logger.info("PushCoreProcessor手机信息Key = " + entry.getKey() + ",value=" + entry.getValue());
		}
		logger.info("首次登录重新获取配置信息，使用真实的cid,请求参数：" + new Gson().toJson(params));
		
		// 执行
		OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
			@Override
			public void requestSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("success")) {
						if (json.getBoolean("success")) {
							logger.info("获取配置信息：" + json.getString("data"));
							Configs configs = new Gson().fromJson(json.getString("data"), Configs.class);
							CustomApp.getInstance().setConfigs(configs);
						} else {
							Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(Request request, IOException e) {}

			@Override
			public void onBefore(Request request) {}
			
			@Override
			public void onAfter() {}
		});

	}

	/**
	 * 弹窗提示后退出应用
	 * 
	 * @param context
	 * @param message
	 */
	private void dialogMessage(final Context context, String message) {
		try {
			// data must be a JSON object with a message field. The dialog has only one button, and
			// pressing it calls exit on the app.
			JSONObject json = new JSONObject(message);
			String msg = json.getString("message");
			new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					CustomApp.getInstance().exit();
				}
			}).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开手机自带游览器核查
	 * 
	 * @param message
	 */
	private void checkOrder(String message) {
		try {
			JSONObject json = new JSONObject(message);
			// 需要游览器打开的url
			String url = json.getString("url");

			logger.info("url:" + url);

			// type为wai2时用外部游览器打开，否则用内置WebView打开
			Intent mIntent = null;
			String type = json.getString("type");
			// The string "wai2" selects the system browser via ACTION_VIEW; any other value,
			// including a missing one (which throws before this point), uses the in-app
			// WebViewActivity with empty zoom and title extras.
			if (TextUtils.equals(type, "wai2")) {
				mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an
				// application context, not from an Activity.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				App.getInstance().startActivity(mIntent);
			} else {
				mIntent = new Intent(CustomApp.getContext(), WebViewActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				mIntent.putExtra("zoom", "");
				mIntent.putExtra("title", "");
				mIntent.putExtra("url", url);
				CustomApp.getContext().startActivity(mIntent);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传日志
	 */
	private void handlerLogger() {
		logger.info("收到上传日志到服务器的推送");

		try {
			// 获取司机id
			int driverId = AppUtils.getDriverId();
			// A driver id of 0 is treated as not logged in, and nothing is zipped or sent.
			if (driverId == 0) {
				logger.info("获取到的司机id为空，不上传日志");
				return;
			} else {
				logger.info("当前司机id：" + driverId);
			}

			// 目标文件路径
			String dst = AppUtils.APP_PATH_ROOT + "logs.zip";
			logger.info("设置压缩后的文件：" + dst);

			// 要压缩文件夹路径
			File zipFolderFile = new File(Environment.getExternalStorageDirectory() + "/_ralsaria_err_logs/");
			// The whole folder is zipped to logs.zip under the app root only when it exists as a
			// directory; otherwise no request is made.
			if (zipFolderFile.exists() && zipFolderFile.isDirectory()) {
				logger.info("开始压缩日志文件夹");
				// 压缩
				XZip.ZipFolder(Environment.getExternalStorageDirectory() + "/_ralsaria_err_logs/", dst);

				// 参数
				Map<String, String> params = NetUtils.buildParams();
				// driver_id is added to the common parameters, and uploadLogs also copies it,
				// together with cid, into the query string.
				params.put("driver_id", driverId + "");

				// 传输压缩文件
				uploadLogs(dst, params);
			} else {
				logger.info("要压缩的日志文件夹不存在");
			}

		} catch (Exception e) {
			logger.info("上传日志到服务器发生异常：" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 开始上传日志文件
	 *
	 * @param filePath
	 * @param uploadParams
	 */
	private void uploadLogs(String filePath, Map<String, String> uploadParams) {
		logger.info("开始上传日志文件：" + filePath);

		// The query string reads driver_id and cid back from the map; if a key is absent, string
		// concatenation writes the word null into the URL.
		String url = API.UPLOAD_LOG_FILE_URL + "?driver_id=" + uploadParams.get("driver_id") + "&cid=" + uploadParams.get("cid");

		UploadFileAndParams uploadFileAndParams = new UploadFileAndParams(filePath, url, uploadParams, new UploadFileAndParams.OnUploadResultListener() {
			@Override
			public void success(String result) {
				logger.info("上传日志文件服务器返回结果：" + result);
			}

			@Override
			public void failed(String result) {
				logger.info("上传日志文件失败，服务器返回：" + result);
			}
		});
		// The upload is handed to UploadFileAndParams; its outcome is only logged through the
		// listener.
		uploadFileAndParams.start();
	}

	/**
	 * 订单被取消，发送改变状态广播
	 * 
	 * @param context
	 * @param dataStr
	 */
	private void handlerCancelOderByUser(Context context,String dataStr) {
		try {
			JSONObject j = new JSONObject(dataStr);
			Order order = new Gson().fromJson(dataStr, Order.class);
			// The result is discarded; the call only makes a payload without a no field throw
			// JSONException and abort before any state change or broadcast.
			j.getString("no");
			CommonUtils.printLogToConsole("订单被取消");
			CommonUtils.printLogToConsole("订单id：" + order.getId());
			CommonUtils.printLogToConsole("广播 - 订单被取消，发送改变状态广播");
			// State 4 is written onto the parsed copy before it is stored, so the listening screen
			// reads the order as cancelled when it refreshes.
			order.setState(4);

			// 此处应该将个状态改变的额订单存储到改变状态的队列中，待抢单页面刷新时查询
			synchronized (CustomApp.orderStatuChangeds) {
				// Keyed by order id, so a later push for the same order replaces the earlier
				// entry.
				CustomApp.orderStatuChangeds.put(order.getId(), order);
			}
			
			// The three-minute list is locked while it is scanned; the matching element from that
			// list, not the freshly parsed order, goes into the remove broadcast, and the loop
			// stops at the first id match.
			synchronized (App.getOrdersFor3Minutes()) {
				for (Order o : App.getOrdersFor3Minutes()) {
					if (order.getId() == o.getId()) {
						Intent intent = new Intent("com.ralsaria.bndz.activity.listen.3minutes_orders_remove");
						intent.putExtra("new_order", o);
						intent.putExtra("timing", "now");
						CustomApp.getContext().sendBroadcast(intent);
						break;
					}
				}
			}

			// 发送订单状态改变广播
			Intent intent = new Intent("com.ralsaria.bndz.action_order_is_cancel");
			// The cancel broadcast is sent whether or not the order was found in the three-minute
			// list.
			intent.putExtra("new_order", order);
			CustomApp.getContext().sendBroadcast(intent);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理改变价格通知
	 * 
	 * @param message
	 */
	@SuppressWarnings("unused")
	private void handlerPrice(String message) {
		try {
			JSONObject jobj = new JSONObject(message);
			String no = jobj.getString("order_no");
			int state = jobj.getInt("state");
			int id = jobj.getInt("order_id");
			String method = jobj.getString("platform");
			double price = jobj.getDouble("cost_price");

			// The completion request is asynchronous, so the pay dialog opens at once and does not
			// wait for or depend on the server's answer.
			finishOrder(id);

			// data must contain order_no, state, order_id, platform and cost_price; a missing one
			// throws before finishOrder runs, so nothing is completed or shown.
			Intent intent = new Intent(CustomApp.getContext(), PayInfoDialogAct.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

			intent.putExtra("no", no);
			intent.putExtra("id", id);
			intent.putExtra("state", state);
			intent.putExtra("method", method);
			intent.putExtra("price", price);

			CustomApp.getContext().startActivity(intent);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理新订单推送
	 * 
	 * @param context
	 * @param orderStr
	 */
	private void handlerNewOrder(Context context, String orderStr) {

		// The order state picks the path: 1 and 5 only update the listening screens, and any other
		// state is treated as a new order to announce.
		final Order o = new Gson().fromJson(orderStr, Order.class);

		CommonUtils.printLogToConsole("************************audioStr:" + o.getAudio_text());

		logger.info("收到新订单:" + orderStr);
		logger.info("push new order：state:" + o.getState());

		// State 1: the order is recorded as changed and removed from the three-minute list by a
		// delete broadcast, then announced as grabbed.
		if (o.getState() == 1) {
			CommonUtils.printLogToConsole("已抢单");
			CommonUtils.printLogToConsole(orderStr);
			CommonUtils.printLogToConsole(o.getVie_location_desc() + "");
			CommonUtils.printLogToConsole(o.getVie_location_x() + "");
			CommonUtils.printLogToConsole(o.getVie_location_y() + "");
			CommonUtils.printLogToConsole("广播 - 订单状态为1，发送改变状态广播");
			logger.info("订单已被抢，添加到orderStatuChangeds，发送广播");
			// 此处应该将个状态改变的额订单存储到改变状态的队列中，待抢单页面刷新时查询
			synchronized (CustomApp.orderStatuChangeds) {
				CustomApp.orderStatuChangeds.put(o.getId(), o);
			}
			Intent intentOne = new Intent("com.ralsaria.bndz.activity.listen.3minutes_orders_delete");
			intentOne.putExtra("del_order", o);
			CustomApp.getContext().sendBroadcast(intentOne);

			// 发送订单状态改变广播
			Intent intent = new Intent("com.ralsaria.bndz.action_order_is_grabed");
			intent.putExtra("new_order", o);
			CustomApp.getContext().sendBroadcast(intent);
		} else if (o.getState() == 5) {
			CommonUtils.printLogToConsole("订单作废");
			CommonUtils.printLogToConsole("订单id：" + o.getId());
			CommonUtils.printLogToConsole("广播 - 订单状态为5，发送改变状态广播");
			logger.info("订单作废，添加到orderStatuChangeds，发送广播");
			synchronized (CustomApp.orderStatuChangeds) {
				CustomApp.orderStatuChangeds.put(o.getId(), o);
			}
			Intent intentOne = new Intent("com.ralsaria.bndz.activity.listen.3minutes_orders_delete");
			intentOne.putExtra("del_order", o);
			CustomApp.getContext().sendBroadcast(intentOne);

			// 发送订单状态改变广播
			Intent intent = new Intent("com.ralsaria.bndz.action_order_is_cancellation");
			intent.putExtra("new_order", o);
			CustomApp.getContext().sendBroadcast(intent);

		} else {
			// 判断是否是抢单界面
			if (CustomApp.IS_SHOWING_NO_GRAB_ORDER_DIALOG == true) {
				// The three gates are checked in order, and the first that fails ends the method,
				// so an order shown while the no-grab dialog is open is dropped even when the
				// driver is working and listening.
				logger.info("\n" + "\t" + " push new order：state:处于未抢订单列表页面，不推送" + " -" + o.getId() + "\n");
				CommonUtils.printLogToConsole("处于未抢订单列表页面，不推送");
				logger.info("处于未抢订单列表页面，不推送");
				return;
			}


			// 判断是否开工，只有开工后才开始推送订单
			if (!CustomApp.isWorking) {
				// The log text mentions login, but the gate tests the isWorking flag.
				logger.info("\n" + "\t" + " push new order：state:没有登录，不推送" + " -" + o.getId() + "\n");
				CommonUtils.printLogToConsole("没有登录，不推送");
				logger.info("isWorking=false，不推送");
				return;
			}
			
			// 不在听单状态时不听新单
			if (!CustomApp.isCanListenOrder) {
				logger.info("\n" + "\t" + " push new order：state:广播 - 不在听单状态 不听新订单" + " -" + o.getId() + "\n");
				CommonUtils.printLogToConsole("广播 - 不在听单状态 不听新订单");
				logger.info("isCanListenOrder=false，不在听单状态 不推送");
				return;
			}
			// Runs only after all three gates pass, just before the order is broadcast.
			CommonUtils.openLock();
			CommonUtils.printLogToConsole("广播 - -------------pushing");

			try {
				logger.info("推送一条新订单信息到TtsOrderService：" + o.getShortNo() + "_" + o.getId() + "\n");
			} catch (Exception e) {
				logger.info("PushCoreProcessor - handlerNewOrder -logger.info o.getNo() is null");
			}

			// 处理新的推送
			logger.info("push new order to tts_serv -" + o.getId());
			// Announcing and any later handling are left to whatever receives action_tts_order;
			// this method only sends the parsed order.
			Intent intent = new Intent("action_tts_order");
			intent.putExtra("order", o);
			CustomApp.getContext().sendBroadcast(intent);
			Log.i(CustomApp.DEBUG_TAG, "发送语音合成广播计算距离成功");
			
		}
	}
	
	/**
	 * Created when the singleton is constructed, on the looper of that thread. A message with what
	 * 1 and an Order in obj is rebroadcast as action_tts_order, the same intent that
	 * handlerNewOrder sends; other what values are ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		if(msg.what ==1){
			Intent intent = new Intent("action_tts_order");
			Order o = (Order) msg.obj;
			intent.putExtra("order", o);
			CustomApp.getContext().sendBroadcast(intent);
		}
		};
	};

	@SuppressWarnings("unused")
	private void openGrabOrderAct(Order o) {
		// Opens ListenOrderActivity with the order in the new_order extra, in a new task kept out
		// of the recent-apps list.
		Intent intet = new Intent(CustomApp.getContext(), ListenOrderActivity.class);
		intet.putExtra("new_order", o);
		intet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		CustomApp.getContext().startActivity(intet);
	}

	/**
	 * 提交位置信息
	 */
	@SuppressWarnings("unused")
	private void sendLocationInfoToService() {
		// Sends the driver id and the latest location, speed and bearing stored in CustomApp; the
		// outcome is only printed.
		String url = API.LOCATION_LOOP_SUBMIT_URL;
		// 参数
		Map<String, String> params = NetUtils.buildParams();

		params.put("id", AppUtils.getDriverId() + "");
		params.put("longitude", CustomApp.LOCATION_LONGITUDE + "");
		params.put("latitude", CustomApp.LOCATION_LATITUDE + "");
		params.put("speed", CustomApp.LOCATION_SPEED + "");
		// The bearing is truncated to an int before it is sent, so 271.8 becomes 271.
		params.put("angle", (int) CustomApp.LOCATION_BEARING + "");

		// 执行
		OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
			@Override
			public void requestSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("success")) {
						if (json.getBoolean("success")) {
							CommonUtils.printLogToConsole("//*/*/*/*/* 立即上传坐标成功");
						} else {
							CommonUtils.printLogToConsole("//*/*/*/*/* 立即上传坐标失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(Request request, IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onBefore(Request request) {}

			@Override
			public void onAfter() {}
		});
	}
	
	/**
	 * 服务器下发的提交坐标点联网延时跨度，当前不做处理
	 * 
	 * @param delayTime
	 */
	private void setSubmitLocationInfoDelayTime(int delayTime) {
	}

	private void handlerNotifyInfo(Context context, String orderStr) {
		// Type 1 notices are parsed but not acted on; only type 2 is spoken, and any other type is
		// ignored.
		Notify notify = new Gson().fromJson(orderStr, Notify.class);
		// 普通通知
		if (notify.getType() == 1) {
		}
		// 带声音的语音播报通知
		else if (notify.getType() == 2) {
			// Listeners are attached once, when the player is created, so a reused player keeps
			// the same completion and error handling.
			if (alertPlayer == null) {
				alertPlayer = new MediaPlayer();
				setAlertPlayerListener();
			}
			startOriginalTTS(context, notify);
		}
	}

	/**
	 * 使用本地语音引擎合成并播放通知
	 * 
	 * @param context
	 * @param notify
	 */
	private void startOriginalTTS(Context context, Notify notify) {
		logger.info("tag_lcoal_tts-->>PushCoreProcessor使用 本地 语音引擎");
		CommonUtils.printLogToConsole("tag_lcoal_tts-->>PushCoreProcessor使用 本地 语音引擎");

		// One file per notice: the date folder plus the MD5 of the notice id. Synthesising the
		// same notice twice on the same day targets the same path.
		String pathcal = AppUtils.APP_PATH_AUDIOS_FILE + CommonUtils.getCrtDate(0) + "/tts/" + CommonUtils.MD5(notify.getId() + "") + ".pcm";
		File file = new File(pathcal);
		// The parent folder is cut from the absolute path at its last slash and created with
		// mkdirs if it does not exist, so synthesis can write into it.
		String parent = file.getAbsolutePath().substring(0,file.getAbsolutePath().lastIndexOf("/"));
		File fileFolder = new File(parent);
		if(!fileFolder.exists()){
			fileFolder.mkdirs();
		}
		File audioFile = OriginalSynthesisHelper.getInstance().synthesis(notify.getContent(), file,notify.getId()+"");
		logger.info("audioFile:"+audioFile);
		// A null file is taken as an uninitialised engine: the helper is initialised again and
		// synthesis is retried once; if the retry also returns null, nothing is played and no
		// dialog is opened.
		if(audioFile == null){
			OriginalSynthesisHelper.getInstance().init(CustomApp.getContext());
			
			logger.info("OriginalSynthesisHelper 重试初始化了");
			audioFile = OriginalSynthesisHelper.getInstance().synthesis(notify.getContent(), new File(pathcal),notify.getId()+"");
			logger.info("OriginalSynthesisHelper 重试初始化以后的audioFile:"+audioFile);
		}
		if (audioFile != null) {
			try {
				// setDataSource needs an idle player, so a notice that is still playing is stopped
				// and reset first; an idle player has already been reset by the completion or
				// error listener.
				if (alertPlayer.isPlaying()) {
					alertPlayer.stop();
					alertPlayer.reset();
				}
				alertPlayer.setDataSource(audioFile.getAbsolutePath());
				alertPlayer.prepare();
				alertPlayer.start();

				// The dialog opens only after playback has started; any exception from the player
				// skips it.
				Intent ll = new Intent();
				ll.setClass(context, PushDialogActivity.class);
				ll.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ll.putExtra("message", notify.getContent());
				context.startActivity(ll);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 播放完毕后
	 */
	private void setAlertPlayerListener() {
		// On completion the player is reset for the next notice, and an EventBus message asks the
		// push dialog to close.
		alertPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				alertPlayer.reset();
				logger.info("播放完毕");
				CommonUtils.printLogToConsole("播放完毕");
				EventBus.getDefault().post(new MessageBean("close_pushdialogactivity"));
			}
		});

		alertPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			/** 播放错误监听器 */
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false makes MediaPlayer call the completion listener as well, so after
				// an error the player is reset and the dialog is told to close too.
				alertPlayer.reset();
				return false;
			}
		});
	}

	private void checkResult(int result, String method) {
		// Zero means success; any other code is logged with the name of the method that produced
		// it.
		if (result != 0) {
			Log.e("tag_baidu_ai_tts-->>PushCoreProcessor", "error code :" + result + " method:" + method + ", 错误码文档:http://yuyin.baidu.com/docs/tts/122 ");
		}
	}

	/**
	 * 处理评价信息
	 * 
	 * @param message
	 */
	private void handlerEvaluate(String message) {

		Evaluate e = new Gson().fromJson(message, Evaluate.class);
		// The notification id is the order id plus a fixed offset, so order 42 gets 100990042, and
		// a second evaluation for the same order reuses that id.
		long o_id = e.getOrder_id() + 100990000L;
		Map<String, Object> extras = new HashMap<String, Object>();
		// The extras carry the type number 6 and the whole Evaluate object, which
		// showToNotifycation turns into JSON.
		extras.put("type", 6);
		extras.put("content", e);
		showToNotifycation(CustomApp.getContext().getString(R.string.PushCoreProcessor_shudaoyonghudepingjia), o_id, extras);
	}

	/**
	 * type=6;content=evaluate object
	 * 
	 * @param content
	 * @param nId
	 * @param extras
	 */
	private void showToNotifycation(String content, long nId, Map<String, Object> extras) {
		// Builder id 0 and the fixed title are used for every local notification from this class;
		// the title and the content come from separate sources.
		JPushLocalNotification ln = new JPushLocalNotification();
		ln.setBuilderId(0);
		ln.setContent(content);
		ln.setTitle("快捷约车");
		ln.setNotificationId(nId);
		// The broadcast time is set to the current moment, so the notification is due at once.
		ln.setBroadcastTime(System.currentTimeMillis());
		// The extras map is serialised with Gson into one JSON string, for example
		// {"type":6,"content":{...}}.
		String s = new Gson().toJson(extras);
		ln.setExtras(s);
		JPushInterface.addLocalNotification(CustomApp.getContext(), ln);
	}

	/**
	 * 判断是否是重复消息，不重复时记入队列
	 * 
	 * @param mMsgsq
	 * @param mMsgId
	 * @return 重复时返回true
	 */
	private synchronized boolean isNewMsg(String mMsgsq, int mMsgId) {
		// Despite its name, the local flag is true while no match has been found, and the method
		// returns its inverse.
		boolean isNewMsg = true;
		// The key joins sequence and id with " - ", so msgSq "a" and msgId 7 give "a - 7".
		String mOrderId = mMsgsq + " - " + mMsgId;
		// 查找
		for (String orderId : CustomApp.orderIdLinkedList) {
			// 已经存在
			if (mOrderId.equals(orderId)) {
				// 存在
				isNewMsg = false;
				CommonUtils.printLogToConsole("重复" + "   ：    " + mOrderId);
				break;
			}
		}
		// New keys go to the front of the list, so the search meets the most recent messages
		// first.
		if (isNewMsg) {
			// 存到第一个位置
			CustomApp.orderIdLinkedList.add(0, mOrderId);
			// The size is read after the insert; when it reaches 5001, the oldest entry at index
			// 5000 is removed, which holds the list at 5000 keys.
			int _index = CustomApp.orderIdLinkedList.size();
			if (_index > 5000) {
				// 删除最后一个
				CustomApp.orderIdLinkedList.remove(_index - 1);
			}
			CommonUtils.printLogToConsole("CustomApp.orderIdLinkedList : " + _index);
			CommonUtils.printLogToConsole("no : " + mOrderId);
		}
		// Returns true for a duplicate and false for a first sighting, which has now been
		// recorded.
		return !isNewMsg;
	}

	protected void finishOrder(int id) {
		// Reports the order as complete with the current latitude and longitude; the reply is only
		// logged.
		String url = API.ORDER_COMPLETE_URL;

		// 参数
		Map<String, String> params = NetUtils.buildParams();
		// The id is sent as text together with the position from CustomApp.
		params.put("id", id + "");
		params.put("lat", CustomApp.LOCATION_LATITUDE + "");
		params.put("lon", CustomApp.LOCATION_LONGITUDE + "");

		submitRequest(url, params, CustomApp.getContext().getString(R.string.PushCoreProcessor_dingdanyiwancheng));
	}

	/**
	 * 提交请求
	 * 
	 * @param url
	 * @param params
	 * @param msg
	 */
	private void submitRequest(String url, Map<String, String> params, final String msg) {
		// 执行
		OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
			@Override
			public void requestSuccess(String response) {
				// The response is printed and parsed, but nothing is done with the result; a
				// failure is only printed.
				CommonUtils.printLogToConsole("结束订单：" + response);
				try {
					new JSONObject(response).has("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(Request request, IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onBefore(Request request) {}

			@Override
			public void onAfter() {}
		});
	}
	
	/**
	 * 打开详情页
	 */
	private void OpenDetails(Order order) {
		// The order is dequeued and its details opened only when the current activity's local
		// class name contains GrabOrderSlideActivity or ListenOrderActivity; on any other screen
		// the push does nothing.
		if(((Activity)App.getmCurrentActivity().get()).getLocalClassName().contains("GrabOrderSlideActivity")||((Activity)App.getmCurrentActivity().get()).getLocalClassName().contains("ListenOrderActivity")) {
			//删除队列中被指定的order
			CustomApp.getInstance().deleteOrderForOrderList(order);
			// grabSuccess true tells OrderDetailsActivity that the order was taken, and NEW_TASK
			// is needed because the app context starts it.
			Intent intent = new Intent(App.getContext(),OrderDetailsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("order", order);
			intent.putExtra("grabSuccess", true);
			App.getInstance().startActivity(intent);
			logger.info("####　收到补发推送:" + order.getId());
			Toast.makeText(App.getInstance(), "收到补发推送", Toast.LENGTH_SHORT).show();
		}
	}
}
