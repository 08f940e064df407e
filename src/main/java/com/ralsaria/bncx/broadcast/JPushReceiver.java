/*
 * Receives JPush broadcasts and handles each by its action. Custom messages go to one of two push
 * processors, chosen by CustomApp.MODE. Taps on system-bar notifications are parsed and may open
 * an activity. Registration ids and connection changes are only logged. The context from onReceive
 * is stored in ctx so that handlerNotificationMsg, which runs later in the same call, can start
 * activities.
 */
package com.ralsaria.bncx.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.activity.MoreEvaluateListActivity;
import com.ralsaria.bncx.activity.NotifyInfoActivity;
import com.ralsaria.bncx.entity.Notify;
import com.ralsaria.bncx.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
	/**
	 * Last context given to onReceive; handlerNotificationMsg needs it set before it can start an
	 * activity.
	 */
	private Context ctx = null;
	public static final String TAG_PUSH_TIME = "push_time";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The branches that read bundle assume the intent carries extras.
		Bundle bundle = intent.getExtras();

		ctx = context;
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			System.out.println("[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			CommonUtils.printLogToConsole("JPush >>> >>> 时间:" + System.currentTimeMillis() + ">>> >>>收到消息： " + msg);
			CommonUtils.printLogToConsole("JPush " + "data");
			CommonUtils.printLogToConsole("JPush " + "data");
			CommonUtils.printLogToConsole("JPush " + "data");
			CommonUtils.printLogToConsole("JPush " + "data");
			CommonUtils.printLogToConsole("JPush " + "data");
			// A MODE of 1 selects PushCoreProcessor2, and any other value selects
			// PushCoreProcessor; both get the raw message string.
			if(CustomApp.MODE == 1){
				// 通知处理
				PushCoreProcessor2.getInstance().processCustomMessage(context, msg);
			}else{
				// 通知处理
				PushCoreProcessor.getInstance().processCustomMessage(context, msg);
			}
			


		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			// 系统栏通知行为暂不处理
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// Passes the notification's extra JSON, which should hold "type" and "content".
			handlerNotificationMsg(intent.getExtras().getString(JPushInterface.EXTRA_EXTRA));
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			CommonUtils.printLogToConsole("push connected" + connected);
		}
	}

	/**
	 * 系统通知栏点击事件
	 * 
	 * @param content
	 */
	private void handlerNotificationMsg(String content) {
		CommonUtils.printLogToConsole("******通知栏：" + content);
		String json = "";
		// If "type" is missing or the text is not JSON, type stays 0 and no case opens anything.
		// The two reads are separate, so {"type":6} sets type 6, then fails on "content" with json
		// still ""; case 6 still opens MoreEvaluateListActivity.
		int type = 0;
		try {
			JSONObject jb = new JSONObject(content);
			type = jb.getInt("type");
			json = jb.getString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		switch (type) {
		case 4: // 消息中心
			// Only type 4 reads json, turning it into the Notify passed as the "info" extra.
			Notify notify = new Gson().fromJson(json, Notify.class);
			Intent nIntent = new Intent(ctx, NotifyInfoActivity.class);
			nIntent.putExtra("info", notify);
			// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
			nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			ctx.startActivity(nIntent);
			break;
		case 6: // 评价消息
			Intent nIntent1 = new Intent(ctx, MoreEvaluateListActivity.class);
			nIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			ctx.startActivity(nIntent1);
			break;
		}
	}
}
