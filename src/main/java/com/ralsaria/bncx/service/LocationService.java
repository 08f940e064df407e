/*
 * Runs the continuous location feed. onCreate registers the close-app receiver, takes a wake lock
 * and reconfigures the shared client in a fixed order: stop, set options, register the listener,
 * then start. It then cancels any pending restart alarm and starts three companion services. Each
 * accepted fix overwrites App's static position fields, and while logged in it is also pushed onto
 * App.locationInfoQueue. onDestroy undoes this setup and arms a one-shot restart alarm, unless the
 * close-app broadcast caused the stop.
 */
package com.ralsaria.bncx.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralsaria.bncx.App;
import com.ralsaria.bncx.entity.LocationInfo;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.view.LocationDialogAct;

import java.util.List;

/**
 * Keeps the shared location client running and holds a partial wake lock. It also starts the other
 * services, and schedules its own restart 5 s after every destroy except a close-app stop.
 */
public class LocationService extends MyService {

	/**
	 * Registered in onCreate for the close-app action and unregistered in onDestroy.
	 */
	private StopLocationReceiver receiver = null;

	private PowerManager.WakeLock mWakeLock;

	@Override
	public IBinder onBind(Intent data) {
		return null;
	}

	/**
	 * Cleared in onDestroy to end the logging loop. The loop only checks the flag after its 60 s
	 * sleep, so the thread can outlive the service by up to a minute.
	 */
	private boolean isRun = true;

	/**
	 * Set only by StopLocationReceiver. It tells onDestroy to skip the restart alarm.
	 */
	private boolean isClosedByApp = false;

	private LocationClient mLocationClient = null;

	@Override
	public void onCreate() {
		super.onCreate();
		CommonUtils.printLogToConsole("启动服务: LocationService");

		receiver = new StopLocationReceiver();
		IntentFilter filter = new IntentFilter("receiver_action_close_app"); 
		registerReceiver(receiver, filter);

		acquireWakeLock();

		mLocationClient = App.getLocationClient();
		// The client comes from App and may already be running. It is stopped before new options
		// and the listener are applied, then started again.
		mLocationClient.stop();

		CommonUtils.printLogToConsole(false,"location state:"+mLocationClient.isStarted());
		initLocation();
		mLocationClient.registerLocationListener(mListener);
		mLocationClient.start();

		// The thread only logs a heartbeat line every 60 s while isRun is true.
		new Thread(loop2b).start();//开启定时循环

		// Cancels the alarm armed by a previous onDestroy, so a service that is already running
		// again is not started a second time when that alarm fires.
		cancelAutoStartService(this);
		
		
		//启动的其他服务
		startService(new Intent(this, LocationLoopService.class));
		startService(new Intent(this, PushListenService.class));
		startService(new Intent(this, TtsOrderService.class));
	}

	/**
	 * Scans every running process and returns true if any process name equals proessName exactly.
	 * The scan continues after a match, and each match is logged.
	 */
	public static boolean isProessRunning(Context context,String proessName) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
		//遍历
		for (ActivityManager.RunningAppProcessInfo info : lists) {
			if (info.processName.equals(proessName)) {
				CommonUtils.printLogToConsole(false, "isProessRunning"+info.processName);
				isRunning = true;
			}
		}
		return isRunning;
	}

	//在子线程中循环，打印循环日志
	private Runnable loop2b = new Runnable() {

		@Override
		public void run() {
			while(isRun) {
				try {
					Thread.sleep(1000*60);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				CommonUtils.printLogToConsole("获取位置的服务正在运行...");
			}
		}
	};


	private void initLocation(){
		LocationClientOption mOption = new LocationClientOption();
		mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		mOption.setCoorType("gcj02");// 返回的定位结果是国测局经纬度
		mOption.setOpenGps(true);// 打开gps
		// The frequency is read from the app config. Example: "3000" gives a 3000 ms span, while
		// "500" is below 1000 and becomes 10000. If parsing throws, time stays 0, which also
		// becomes 10000.
		int time = 0;
		try {
			time=CommonUtils.string2int(App.configs.getDriver_gps_frequency());
		} catch (Exception e) {
		}
		if(time<1000){
			time=10000;
		}
		// 时间间隔
		CommonUtils.printLogToConsole("连续定位时间：" + time);
		mOption.setScanSpan(time);
		mOption.setIsNeedAddress(false);// 不需要地址信息
		mOption.setIsNeedLocationDescribe(false);// 设置是否需要位置语义化结果
		mOption.setNeedDeviceDirect(true);// 设置是否需要设备方向results
		mOption.setLocationNotify(false);// 设置是否定位后提示
		mOption.setIgnoreKillProcess(true);// 设置定位SDK是否在应用退出后结束，默认值true
		mOption.setIsNeedLocationPoiList(false);// 设置BDLocation.getPoiList是否有效
		mOption.SetIgnoreCacheException(false);// 设置是否监测使用缓存导致的crash
		mOption.setIsNeedAltitude(false);// 设置是否需要高度信息
		mOption.setEnableSimulateGps(false);
		mLocationClient.setLocOption(mOption);
	}
	/**
	 * 开始获取经纬度
	 */
	private BDLocationListener mListener = new BDLocationListener() {

		public void onConnectHotSpotMessage(String message, int type) {

		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			//定位成功
			if(location != null && (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeOffLineLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation
					|| location.getLocType() == BDLocation.TypeCacheLocation)) {
				
				CommonUtils.printLogToConsole(false,"定位成功");

				// Records the time of the most recent accepted fix, in milliseconds.
				App.locatePreTime = System.currentTimeMillis();

				double lon = location.getLongitude();
				double lat = location.getLatitude();

				//记录移动的速度和朝向
				float speed = location.getSpeed();
				float bearing = location.getDirection();
				
				App.LOCATION_LONGITUDE = lon;
				App.LOCATION_LATITUDE = lat;

				App.LOCATION_SPEED = speed;
				App.LOCATION_BEARING = bearing;

				//加入到队列
				if(AppUtils.getLoginState()) {
					// The App fields above update on every fix, but the queue only grows while
					// logged in.
					LocationInfo lctInfo = new LocationInfo();
					lctInfo.setLongitude(lon);
					lctInfo.setLatitude(lat);
					lctInfo.setSpeed(speed);
					lctInfo.setBearing(bearing);

					try {
						CommonUtils.printLogToConsole(false, "添加定位信息队列");
						// The check runs before put, so the queue tops out at 101 entries. At size
						// 100 nothing is removed and the put gives 101. At size 101 the oldest
						// entry is taken and the put brings it back to 101.
						if(App.locationInfoQueue.size() > 100) {
							App.locationInfoQueue.take();
						}
						App.locationInfoQueue.put(lctInfo);
						CommonUtils.printLogToConsole(false, "添加定位信息队列_success");
					} catch (InterruptedException e) {
						CommonUtils.printLogToConsole(false, "添加定位信息队列  失败");
						e.printStackTrace();
					}

				}else {
					CommonUtils.printLogToConsole("没有登录，无需将位置信息加入到列队");
				}

				CommonUtils.printLogToConsole(false, "刷新坐标：" + App.LOCATION_LONGITUDE + ", " + App.LOCATION_LATITUDE);
				CommonUtils.printLogToConsole(false, "speed：" + speed + ", bearing" + bearing);
			}else if(location != null && location.getLocType() == BDLocation.TypeServerError){
				
				//定位失败，可能未授权定位权限
				Toast.makeText(getApplicationContext(), "请授权软件定位权限", Toast.LENGTH_SHORT).show();
				// The toast appears on every server-error fix, but the shared flag limits the
				// dialog to a single launch.
				if(!App.isShowedLocationDialog) {
					App.isShowedLocationDialog = true;
					startActivity(new Intent(getApplicationContext(), LocationDialogAct.class));
				}
			}

		}
	};


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CommonUtils.printLogToConsole("====================== LocationService onStartCommand");
		NotifyUtils.initNotify(1, this);

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The flag only stops the loop thread. The wake lock, receiver and client are released by
		// the steps that follow.
		isRun = false;

		releaseWakeLock();

		if(receiver!=null){
			unregisterReceiver(receiver);
		}

		//关闭通知，并关闭服务
		stopForeground(true);

		// The client is shared through App, so the listener is removed here; otherwise a later
		// onCreate would register it a second time.
		mLocationClient.stop();
		mLocationClient.unRegisterLocationListener(mListener);

		CommonUtils.printLogToConsole("服务已关闭：LocationService");

		// This runs on every destroy except stopSelf from the close-app broadcast. The service
		// therefore comes back 5 s later unless the alarm is cancelled first.
		if(!isClosedByApp){
			startServiceAfterClosed(this, 5);
		}

	}

	private void acquireWakeLock() {
		// The null check makes repeated calls no-ops, so at most one lock is held. The lock is
		// acquired without a timeout and held until releaseWakeLock.
		if (null == mWakeLock) {
			PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
			// PARTIAL_WAKE_LOCK keeps the CPU running while the screen is off, so location
			// callbacks continue.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "");
			if (null != mWakeLock) {
				mWakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {
		if (null != mWakeLock) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	//延时重启服务
	private static void startServiceAfterClosed(Context context,int delayed) {
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// A single wall-clock alarm. With delayed = 5 it fires at now + 5000 ms and can wake the
		// device to start the service.
		alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayed * 1000, getOperation(context));
	}

	//取消延时启动
	public static void cancelAutoStartService(Context context) {
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(getOperation(context));
	}


	/**
	 * Both scheduling and cancelling go through this method, so cancel targets the same operation
	 * that set armed.
	 */
	private static PendingIntent getOperation(Context context) {
		return restartOperation(context, LocationService.class);
	}

	public class StopLocationReceiver extends BroadcastReceiver { 
		@Override 
		public void onReceive(Context context, Intent intent) {
			// isClosedByApp is set before stopSelf, so the onDestroy that follows sees it and
			// skips the restart alarm.
			if(intent.getAction().equals("receiver_action_close_app")){ 
				CommonUtils.printLogToConsole("收到广播，停止定位服务LocationService");
				isClosedByApp = true;
				stopSelf();
			}
		} 
	}

}
