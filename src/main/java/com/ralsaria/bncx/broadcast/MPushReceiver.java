/*
 * Receives MPush broadcasts and handles each by its action. A pushed message is decoded as UTF-8
 * JSON. Its "content" string goes to PushCoreProcessor2 when CustomApp.MODE is 1, or to
 * PushCoreProcessor otherwise, and the message id is then acknowledged. Notification taps clear
 * the notification. Kick, bind, unbind, connectivity and handshake events are only logged.
 */
package com.ralsaria.bncx.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.mpush.MPush;
import com.ralsaria.bncx.mpush.NotificationDO;
import com.ralsaria.bncx.mpush.Notifications;
import com.ralsaria.bncx.utils.CommonUtils;
import com.mpush.api.Constants;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class MPushReceiver extends BroadcastReceiver {
	/**
	 * Log4j logger named after this class, used for the event logs next to the console output.
	 */
	Logger logger = Logger.getLogger(this.getClass());

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.mpush.MESSAGE_RECEIVED".equals(intent.getAction())) {// 收到服务器的的消息
			byte[] msg = intent.getByteArrayExtra("push_message");
			// Defaults to 0 when absent; only positive ids are acknowledged below.
			int mpushId = intent.getIntExtra("push_message_id", 0);
			String mMsg = new String(msg, Constants.UTF_8);
			CommonUtils.printLogToConsole("MPush >>> >>> 时间:" + System.currentTimeMillis() + ">>> >>>收到消息： " + mMsg);
			CommonUtils.printLogToConsole("MPush data");
			CommonUtils.printLogToConsole("MPush data");
			CommonUtils.printLogToConsole("MPush data");
			CommonUtils.printLogToConsole("MPush data");
			CommonUtils.printLogToConsole("MPush data");
			logger.info("MPush 收到推送");
			try {
				// The payload must be a JSON object with a string "content". A JSONException is
				// caught, so bad input reaches no processor.
				JSONObject jsonObject = new JSONObject(mMsg);

				if(CustomApp.MODE == 1){
					// 通知处理
					PushCoreProcessor2.getInstance().processCustomMessage(context, jsonObject.getString("content"));
				}else{
					// 通知处理
					PushCoreProcessor.getInstance().processCustomMessage(context, jsonObject.getString("content"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The ack runs after the try block, so it is sent even when parsing failed.
			if (mpushId > 0) {
				MPush.I.ack(mpushId);
			}

		} else if ("com.mpush.NOTIFICATION_OPENED".equals(intent.getAction())) {// 用户点击了通知
			// Clears the tapped notification; the "my_extra" value read next is not kept.
			Notifications.I.clean(intent);
			intent.getStringExtra("my_extra");

		} else if ("com.mpush.KICK_USER".equals(intent.getAction())) {// 被踢下线
			logger.info("MPush 此帐号已在其他设备登录");
		} else if ("com.mpush.BIND_USER".equals(intent.getAction())) {// 绑定用户结果

			String alias = intent.getStringExtra("user_id");
			boolean isOk = intent.getBooleanExtra("bind_ret", false);
			logger.info("MPush " + "绑定用户：" + alias + " - " + isOk);
			CommonUtils.printLogToConsole("MPush " + "绑定用户：" + alias + " - " + isOk);
		} else if ("com.mpush.UNBIND_USER".equals(intent.getAction())) {// 解绑定结果
			boolean isOk = intent.getBooleanExtra("bind_ret", false);
			CommonUtils.printLogToConsole("MPush " + "解绑用户：" + isOk);
			logger.info("MPush " + "解绑用户：" + isOk);
		} else if ("com.mpush.CONNECTIVITY_CHANGE".equals(intent.getAction())) {// 网络状态
			boolean isConnected = intent.getBooleanExtra("connect_state", false);
			logger.info("MPush " + "连接建立：" + isConnected);
			CommonUtils.printLogToConsole("MPush " + "连接建立：" + isConnected);
		} else if ("com.mpush.HANDSHAKE_OK".equals(intent.getAction())) {// 首次握手成功
			// Heartbeat reported by the server at handshake, 0 if absent.
			int heartbeat = intent.getIntExtra("heartbeat", 0);
			CommonUtils.printLogToConsole("MPush " + "握手成功：" + heartbeat);
			logger.info("MPush " + "握手成功：" + heartbeat);
		}
	}

	/**
	 * MPush综合样例：
	 * 
	 * { "title": "这是一次自定义的通知", "ticker": "这是Ticker", "content":"你好啊！此次发单时段为:
	 * 00:00:00至12:00:00!@http:WWW.BAIDU.COM", "nid": 1, "extras": { "action":
	 * "com.mpush.test", "abc": "hello world" } }
	 * 
	 * MPush精简样例中title，ticker，content三个字段都是必须的
	 * 
	 * { "ticker": "这是Ticker", "content": "你好啊！此次发单时段为: 00:00:00至12:00:00!",
	 * "nid":1, "extras": { "abc": "hello world" } }
	 * 
	 * @param msg
	 * @return
	 */
	private NotificationDO fromJson(String msg) {
		try {
			JSONObject json = new JSONObject(msg);
			JSONObject co = new JSONObject(json.optString("content"));
			NotificationDO vo = new NotificationDO();
			vo.setContent(co.optString("content"));
			vo.setTitle(co.optString("title"));
			vo.setTicker(co.optString("ticker"));
			vo.setNid(co.optInt("nid", 1));
			vo.setExtras(co.optJSONObject("extras"));
			return vo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
