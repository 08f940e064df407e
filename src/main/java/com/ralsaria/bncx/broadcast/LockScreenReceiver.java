/*
 * Starts the app's background services each time this broadcast arrives: the location loop, the
 * push listener, the TTS order service and the MQTT service. The Baidu location service is also
 * started when Baidu map is selected.
 */
package com.ralsaria.bncx.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralsaria.bncx.App;
import com.ralsaria.bncx.service.BaiduLocationService;
import com.ralsaria.bncx.service.LocationLoopService;
import com.ralsaria.bncx.service.MyMqttService;
import com.ralsaria.bncx.service.PushListenService;
import com.ralsaria.bncx.service.TtsOrderService;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.SPUtils;

/**
 * 接收屏幕解锁的广播，唤醒各后台服务
 */
public class LockScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent ct = new Intent(context, LocationLoopService.class);
		context.startService(ct);

		// Baidu is selected if either App.MAP or the saved App.UES_MAP preference equals
		// App.BAIDU_MAP.
		if(TextUtils.equals(App.MAP, App.BAIDU_MAP) || TextUtils.equals(SPUtils.getString(App.UES_MAP), App.BAIDU_MAP)){
			Intent bt = new Intent(context, BaiduLocationService.class);
			context.startService(bt);
		}

		Intent pt = new Intent(context, PushListenService.class);
		context.startService(pt);

		Intent tt = new Intent(context, TtsOrderService.class);
		context.startService(tt);

		MyMqttService.startService(context);

		CommonUtils.printLogToConsole("手机解锁 唤醒服务们");
	}
}
