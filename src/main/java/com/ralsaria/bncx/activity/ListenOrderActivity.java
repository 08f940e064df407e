/*
 * Main driver screen: it switches order listening on and off, shows the driver's order counts,
 * score and online time, and keeps a shared list of pending orders in step with broadcasts from
 * elsewhere in the app. Receivers handle adding orders, timed or immediate removal, state changes
 * and a delayed app launch, and route each by CustomApp.MODE. In mode 1 they edit
 * CustomApp.newOrdersFor3Minutes, or forward over EventBus when GrabOrderSlideActivity is current.
 * In mode 2 they edit CustomApp.ordersFor3Minutes, which backs this screen's ListView through
 * orderListAdapter. Working state lives in static CustomApp flags and in the work button's text,
 * which onResume rebuilds from CustomApp.isWorking. Four receivers live from onCreate to onDestroy
 * and two from onResume to onStop, and the layout, views and menu entries depend on CustomApp.CID
 * and server config flags.
 */
package com.ralsaria.bncx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.wellelor.autostart.utils.AutoStartUtils;
import com.wellelor.autostart.utils.BatteryJumpUtils;
import com.google.gson.Gson;
import com.ralsaria.bncx.API;
import com.ralsaria.bncx.App;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.adapter.WaitGrabOrderListAdapter;
import com.ralsaria.bncx.entity.Driver;
import com.ralsaria.bncx.entity.MessageBean;
import com.ralsaria.bncx.entity.Notify;
import com.ralsaria.bncx.entity.Order;
import com.ralsaria.bncx.service.BaiduLocationService;
import com.ralsaria.bncx.service.LocationLoopService;
import com.ralsaria.bncx.service.PushListenService;
import com.ralsaria.bncx.service.TtsOrderService;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.SPUtils;
import com.ralsaria.bncx.utils.XZip;
import com.ralsaria.bncx.utils.baidutts.BaiduSyntherizer;
import com.ralsaria.bncx.utils.baidutts.OnTtsStateChangedListener;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;
import com.ralsaria.bncx.utils.originalsynthesis.OriginalSynthesisHelper;
import com.ralsaria.bncx.utils.uploadfile.UploadFileAndParams;
import com.ralsaria.bncx.view.EditDialog;
import com.ralsaria.bncx.view.ExitDialog;
import com.ralsaria.bncx.view.MarqueeButton;
import com.ralsaria.bncx.view.RoundLayout;
import com.ralsaria.bncx.view.TipRelativeLayout;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.eclipse.paho.android.service.MqttService;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TipRelativeLayout.AnimationEndCallback so that showTips can hand this activity to the
 * tip view, which then calls onAnimationEnd to close the popup once its animation finishes.
 */
public class ListenOrderActivity extends BaseActivity implements TipRelativeLayout.AnimationEndCallback{
	/**
	 * 状态改变的订单从订单列表移除的延时（秒）
	 */
	protected static final int ORDER_GRABED_REMOVE_TIME = 5;
	private static final String TAG = "ListenOrderActivity";
	/**
	 * Context.RECEIVER_NOT_EXPORTED（API 33）
	 */
	private static final int RECEIVER_FLAG_NOT_EXPORTED = 0x4;
	/**
	 * Created and registered in onResume only while null, then unregistered and set back to null
	 * in onStop, so a non-null value means the receiver is currently registered.
	 */
	private NewAlertMessageReceiver newAlertMessageReceiver = null;// 新消息提醒广播接收器
	private NotificationManager mNotificationManager = null;
	private LinearLayout ll_fuwufen = null;
	private TextView fuwufen = null;
	private TextView huidi = null;
	private TextView scoreTv = null;
	private TextView orderCountHistoryTv = null;// 历史接单数量
	private TextView orderCountTodayTv = null;// 当天接单数量
	private TextView onlineTimeTv = null;
	private RelativeLayout meBtn = null;// 我
	private RelativeLayout paymentBtn = null;// 收付款
	private RelativeLayout moreBtn = null;// 更多
	private LinearLayout meBtnsLayout = null; // 打开-我
	private LinearLayout meLog = null;
	private LinearLayout meHistoryBtn = null;
	private LinearLayout meEvaluateBtn = null;
	private LinearLayout meStatisticsBtn = null;
	private LinearLayout meRepwdBtn = null;
	private LinearLayout meStatisticsBtnsLayout = null;// 统计
	private TextView meStatisticsPrePhoneCount = null;
	private TextView meStatisticsCrtPhoneCount = null;
	private TextView meStatisticsPreWxCount = null;
	private TextView meStatisticsCrtWxCount = null;
	private TextView meStatisticsPreAppCount = null;
	private TextView meStatisticsCrtAppCount = null;
	private TextView meStatisticsPreTotalCount = null;
	private TextView meStatisticsCrtTotalCount = null;
	private LinearLayout paymentBtnsLayout = null;// 打开-收付
	private LinearLayout paymentCodeBtn = null;
	private LinearLayout paymentWxBtn = null;
	private LinearLayout paymentAlipayBtn = null;
	private LinearLayout paymentOtherBtn = null;
	private LinearLayout moreBtnsLayout = null;// 打开-更多
	private LinearLayout moreLostBtn = null;
	private LinearLayout moreSuggestBtn = null;
	private LinearLayout moreNotifyBtn = null;
	private LinearLayout moreCheckPermissionBtn = null;
	private LinearLayout moreInfoServiceBtn = null;
	private LinearLayout moreCheckOrderBtn = null;
	private LinearLayout moreAutoBootBtn = null;// 自动启动
	private LinearLayout moreBatterySetting = null;// 电池优化
	private LinearLayout moreConditionBen = null;
	private LinearLayout moreSpreadPassenger = null;
	private LinearLayout moreSpreadPassengerPermission = null;
	private LinearLayout moreSpreadPassengerICBC = null;
	private LinearLayout moreOutLoginBtn = null;
	private LinearLayout actIcbc = null;
	private LinearLayout pointsMall = null;
	private LinearLayout tts = null;
	private RoundLayout orderListLayout = null;
	private ListView ordersLv = null;
	private WebView webView = null;
	private WaitGrabOrderListAdapter orderListAdapter = null;
	private RelativeLayout settingBtn = null;
	private TextView settingBtnTv = null;
	private MarqueeButton workBtn = null;// 我要听单
	private RelativeLayout offWorkBtn = null;// 暂停听单
	private Button openGrab = null;
	private MediaPlayer alertPlayer = null;
	/**
	 * 是否已做过ui 修改
	 */
	private boolean isChanged = false;
	/**
	 * Paired with newAlertMessageReceiver: both are created together in onResume and dropped
	 * together in onStop, and onDestroy unregisters this one again only if it is still set.
	 */
	private OrderStateChangedReceiver orderStateChangedReceiver = null;
	/**
	 * This receiver and the next three are registered once in onCreate and unregistered in
	 * onDestroy, so list additions, removals and the delayed launch keep arriving while the screen
	 * is stopped in the background.
	 */
	private OrdersRemoveFor3MinutesReceiver ordersRemoveFor3MinutesReceiver = null;
	private OrdersAddFor3MinutesReceiver ordersAddFor3MinutesReceiver = null;
	private OrdersRemoveFor3MinutesNowReceiver ordersRemoveFor3MinutesNowReceiver = null;
	private OrderComp5ScecondsGoDesktopReceiver orderComp5ScecondsGoDesktopReceiver = null;
	/**
	 * 是否开启自动播报订单
	 */
	private boolean isAutoPlayOrder = true;
	/**
	 * Date text shown in huidi for CIDs other than u0a169 and ud464; initUI formats it once from
	 * the current date, so it stays the same for the life of this activity instance.
	 */
	private String huidichezhu = "";
	/**
	 * 当司机信息变化时，刷新界面
	 */
	private App.OnDriverInfoRefresh onDriverInfoRefreshListener = new App.OnDriverInfoRefresh() {
		@Override
		public void onDriverInfoRefresh(String orderCountHistory,
										String orderCountToday, String score, String onlineTime) {
			// The score argument is not used: u0a169 and ud464 show the cached
			// CustomApp.driverScore, and every other CID shows the date text in huidichezhu.
			// CustomApp receives this listener in onResume and loses it in onStop, so these calls
			// only come between the two.
			orderCountHistoryTv.setText(orderCountHistory);
			orderCountTodayTv.setText(orderCountToday);
			if (TextUtils.equals(CustomApp.CID, "u0a169") || TextUtils.equals(CustomApp.CID, "ud464")) {
				scoreTv.setText(CustomApp.driverScore);
			} else {
				huidi.setText(huidichezhu);
			}
			onlineTimeTv.setText(onlineTime);
		}
	};
	/**
	 * One handler serves every button that initUI wires up. It finds the target by comparing the
	 * view with the fields, so a field that initUI left null for the current CID simply never
	 * matches.
	 */
	private View.OnClickListener onBtnClickListener = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			// The button's own text acts as the working flag: only the idle text (dianjichuche)
			// starts listening, so a tap while already listening does nothing and stopping goes
			// through offWorkBtn.
			if (v == workBtn) {
				if (workBtn.getText().toString()
						.equals(getString(R.string.ListenOrderActivity_dianjichuche))) {
					workBtn.setText(R.string.ListenOrderActivity_tingdanzhong);
					// Sets the shared flags that the moreCheckOrderBtn check reads, persists the
					// login state and plays alert audio 2; initUI runs the same steps when
					// auto-listen is configured.
					CustomApp.isWorking = true;
					CustomApp.isCanListenOrder = true;
					AppUtils.saveLoginState(true);
					CustomApp.playAlertAudio(2);
					if (TextUtils.equals("ud464", "u94340")) {
						workBtn.setBackgroundResource(R.drawable.anim_list);
						AnimationDrawable animationDrawable = (AnimationDrawable) workBtn.getBackground();
						animationDrawable.start();
						if (!animationDrawable.isRunning()) {
							animationDrawable.start();
						}
					} else {
						workBtn.setBackgroundResource(R.drawable.btn_orange_xml_new);
					}
					// For CID u5c97 the app with package com.yho.taxi is launched 5000 ms later
					// through doStartApplicationWithPackageName; the Handler is created here on
					// the main thread, so the launch also runs there.
					if ("u5c97".equals(CustomApp.CID)) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								doStartApplicationWithPackageName("com.yho.taxi", ctx);
							}
						}, 5000);
					}
					// 通知工作状态变化
					MessageBean messageBean = new MessageBean("work_status");
					// The event carries only its name, so subscribers have to read the new working
					// state from CustomApp themselves.
					EventBus.getDefault().post(messageBean);
				}
			} else if (v == offWorkBtn) {
				// Stopping only acts when the button shows something other than the idle text, so
				// taps while idle do nothing; only isWorking is cleared and isCanListenOrder keeps
				// its value.
				if (!workBtn.getText().toString().equals(getString(R.string.ListenOrderActivity_dianjichuche))) {
					AppUtils.saveLoginState(false);
					workBtn.setText(R.string.ListenOrderActivity_dianjichuche);
					CustomApp.isWorking = false;
					workBtn.setBackgroundResource(R.drawable.btn_blue_xml_new);
					CustomApp.playAlertAudio(3);
					// 通知工作状态变化
					MessageBean messageBean = new MessageBean("work_status");
					EventBus.getDefault().post(messageBean);
				}
			} else if (v == settingBtn) {
				// These three branches follow the label initUI gives the button: u5c97 opens the
				// external app, unann opens a web page but only while the button is not showing
				// the idle text, and every other CID opens SettingActivity when SETTING_BTN_ENABLE
				// allows it or toasts otherwise.
				if ("u5c97".equals(CustomApp.CID)) {
					doStartApplicationWithPackageName("com.yho.taxi", ctx);
				} else if ("unann".equals(CustomApp.CID)) {
					if (workBtn.getText().toString().equals(getString(R.string.ListenOrderActivity_dianjichuche))) {
						Toast.makeText(ctx, R.string.ListenOrderActivity_qingchuchehouchakan, Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent(ctx, WebViewActivity.class);
					intent.putExtra("url", "http://hotspot.example:23842/app/other");
					intent.putExtra("title", "场站热点");
					startActivity(intent);
				} else {
					if (CustomApp.SETTING_BTN_ENABLE) {
						showActivity(SettingActivity.class, 0);
					}else {
						Toast.makeText(ctx,R.string.ListenOrderActivity_zanweikaiqigaigongneng,Toast.LENGTH_SHORT).show();
					}
				}
			} else if (v == meBtn) {// 我
				showMeBtns();
			} else if (v == moreCheckOrderBtn) {// 接单检查
				// If both checks fail the second message wins because it is assigned last, e.g.
				// isWorking=false and isCanListenOrder=false shows only the unfinished-order hint.
				// With both flags true the user must confirm a wait dialog before checkOrder runs.
				String msg = "";
				if (!CustomApp.isWorking) {// 不在工作状态
					logger.info("checkOrder():不在工作状态 isWorking=false");
					msg = getString(R.string.ListenOrderActivity_buzaigongzuozhuangtai);
				}
				if (!CustomApp.isCanListenOrder) {// 不在听单状态
					logger.info("checkOrder():不在听单状态 isCanListenOrder=false");
					msg = getString(R.string.ListenOrderActivity_qingjianchashifouyouweiwanchengdingdan);
				}
				// 若检测失败，弹框提示
				if (!msg.equals("")) {
					showDialogFromBase(msg, false);
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
					dialog.setCancelable(false);
					dialog.setMessage(R.string.ListenOrderActivity_qingnaixindengdai);
					dialog.setNegativeButton(R.string.ListenOrderActivity_zhidaole, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int which) {
							checkOrder();
						}
					}).show();
				}
			} else if (v == moreAutoBootBtn) {//自动启动
				// The jump helpers can throw, for instance when no matching settings screen
				// exists; any exception is printed and turned into a toast instead of ending the
				// activity.
				try {
					AutoStartUtils.newInstance(CustomApp.getContext()).toTargetActivity();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ListenOrderActivity.this, R.string.ListenOrderActivity_wufazidongtiaozhuan, Toast.LENGTH_LONG).show();
				}
			} else if (v == moreBatterySetting) {//电池优化
				try {
					BatteryJumpUtils.newInstance(CustomApp.getContext()).toTargetActivity();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ListenOrderActivity.this, R.string.ListenOrderActivity_wufazidongtiaozhuan, Toast.LENGTH_LONG).show();
				}
			} else if(v == moreConditionBen){
				Intent intent = new Intent(ctx,WebViewActivity.class);
				intent.putExtra("url", "http://traffic.example/roads.aspx");
				intent.putExtra("title", getString(R.string.ListenOrderActivity_gaosulukuang));
				startActivity(intent);

			} else if(v == moreSpreadPassenger){
				spreadPassenger();
			} else if (v == moreSpreadPassengerPermission) {
				SpreadPassengerPermission();
			} else if (v == actIcbc) {
				ICBC();
			} else if (v == moreSpreadPassengerICBC) {
				ICBC();
			} else if (v == pointsMall) {
				pointsMall();
			}
			//收付款
			else if (v == paymentBtn) {
				showPaymentBtns();
			} else if (v == moreBtn) {
				showMoreBtns();
			} else if(v == meLog){
                // Asks for a remark first; on confirm handlerLogger zips the log folder and
                // uploads it together with that remark.
                final EditDialog dialog = new EditDialog(ListenOrderActivity.this);
                dialog.setTitle(getString(R.string.ListenOrderActivity_shangchuanrizhi), "hint")
                        .setOnClickBottomListener(new EditDialog.OnClickBottomListener() {

                            @Override
                            public void onPositiveClick(String remark) {
                                dialog.dismiss();
								handlerLogger(remark);
                            }

                            @Override
                            public void onNegtiveClick() {
                                dialog.dismiss();
                            }
                        }).show();
            } else if (v == meHistoryBtn) {// 我-历史OD订单
				showActivity(MoreHistoryOrderListActivity.class, 0);
			} else if (v == meEvaluateBtn) {// 我-评价
				if(CustomApp.MORE_EVALUATE_BTN_IS_ENABLE){
					showActivity(MoreEvaluateListActivity.class, 0);
				}
			} else if (v == meStatisticsBtn) {// 我-接单统计
				// Statistics open inline rather than as a new activity: every other panel is
				// hidden, this one shown, and getOrderCountData fills its eight counters when the
				// server replies.
				hiddenBtnsLayout();
				meStatisticsBtnsLayout.setVisibility(View.VISIBLE);
				getOrderCountData();
			} else if (v == meRepwdBtn) {// 我-修改密码
				showActivity(ChangePwdActivity.class, 0);
			} else if (v == paymentCodeBtn) {// 收付-银联收款码
				Intent intent = new Intent(ctx, QrCodeActivity.class);
				intent.putExtra("qrcodeType", QrCodeActivity.QRCODE_TYPE_BANK);
				startActivity(intent);
			} else if (v == paymentWxBtn) {// 收付-微信收款码
				Intent intent = new Intent(ctx, QrCodeActivity.class);
				intent.putExtra("qrcodeType", QrCodeActivity.QRCODE_TYPE_WX);
				startActivity(intent);
			} else if (v == paymentAlipayBtn) {// 收付-支付宝收款码
				Intent intent = new Intent(ctx, QrCodeActivity.class);
				intent.putExtra("qrcodeType", QrCodeActivity.QRCODE_TYPE_ALIPAY);
				startActivity(intent);
			} else if (v == paymentOtherBtn) {// 收付-其他方式收款码
				Intent intent = new Intent(ctx, QrCodeActivity.class);
				intent.putExtra("qrcodeType", QrCodeActivity.QRCODE_TYPE_OTHER);
				startActivity(intent);
			} else if (v == moreLostBtn) {// 更多-失物
				// The action extra set by showActivity is 3 here and 2 for the suggestion entry,
				// the only non-zero values this screen ever sends.
				showActivity(MoreInformSuggestCommonActivity.class,3);
			} else if (v == moreSuggestBtn) {// 更多-建议
				showActivity(MoreInformSuggestCommonActivity.class, 2);
			} else if (v == moreNotifyBtn) {// 更多-通知
				showActivity(MoreNotifyListActivity.class, 0);
			} else if (v == moreCheckPermissionBtn) {// 更多-权限
				showActivity(CheckPermissionActivity.class, 0);
			} else if (v == moreInfoServiceBtn) {// 更多-司机信息服务
				Intent intent = new Intent(ctx, WebViewActivity.class);
				intent.putExtra("url", "http://driver-service.example/");
				intent.putExtra("title", getString(R.string.ListenOrderActivity_sijixinxifuwu));
				startActivity(intent);
			} else if (v == moreOutLoginBtn) {// 更多-退出帐号
				AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
				dialog.setMessage(R.string.ListenOrderActivity_quedingyaotuichuma)
						.setNegativeButton(R.string.ListenOrderActivity_quxiao, null)
						.setPositiveButton(R.string.ListenOrderActivity_tuichu,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										// loginOut(null) runs before finish(), and onDestroy then
										// stops the listening services and unregisters the
										// receivers.
										loginOut(null);
										finish();
									}
								}).show();
			} else if (v == openGrab) {
				// Only mode 1 keeps pending orders in CustomApp.newOrdersFor3Minutes; the slide
				// screen opens when that list has entries, and an empty list gives a toast
				// instead.
				if (CustomApp.MODE == 1) {
					if (CustomApp.newOrdersFor3Minutes.size() > 0) {
						Intent intent = new Intent(ctx,
								GrabOrderSlideActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					} else {
						Toast.makeText(ListenOrderActivity.this, "暂无订单",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (v == tts) {
				startActivity(new Intent(ctx, TTSActivity.class));
			}
		}
	};
	private BaiduSyntherizer synthesizer;
	private TipRelativeLayout tvTips = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class setup and addAct run before ctx is set, so nothing they do here can rely
		// on ctx.
		super.onCreate(savedInstanceState);
		addAct(this);
		// ctx has to be assigned before initUI and every intent, toast, adapter and network
		// callback that uses it.
		ctx = this;
		// The speech helper is initialised on its own thread so that onCreate does not wait for
		// it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				OriginalSynthesisHelper.getInstance().init(CustomApp.getContext());
			}
		}).start();
		// The layout must be set before initPlayers and initUI, because initUI looks up every view
		// by id in it; for u0a169 and ud464 initUI also skips several lookups.
		if ("u0a169".equals(CustomApp.CID)) {
			setContentView(R.layout.act_listen_order_layout_new_heze);
		} else if("ud464".equals(CustomApp.CID)){
			setContentView(R.layout.act_listen_order_layout_new_dongying);
		}else {
			setContentView(R.layout.act_listen_order_layout_new);
		}
		initPlayers();// 初始化播放对象
		checkOrStartServices();
		// Marks the driver as logged in and allows listening as soon as the screen opens, before
		// the work button is touched.
		AppUtils.saveLoginState(true);
		initUI();
		CustomApp.isCanListenOrder = true;
		CustomApp.isEmptyCar = true;
		CustomApp.getInstance().getConfigs().getDclient_ui_billing_btn_enable();
		CustomApp.getInstance().getConfigs().getDclient_ui_reorder_btn_enable();
		CustomApp.getInstance().getConfigs().getDclient_ui_lxsj_btn_enable();
		CustomApp.getInstance().getConfigs().getDclient_ui_nmjb_btn_enable();
		// JPush delivery is resumed here if it had been stopped earlier.
		if (JPushInterface.isPushStopped(ctx)) {
			JPushInterface.resumePush(ctx);
		}
		// If reading or parsing the setting throws, the flag falls back to true, so the
		// unfinished-order check still runs when the setting cannot be read.
		boolean order_undone_and_new_disable = false;
		try {
			order_undone_and_new_disable = CommonUtils.string2boolean(sysConfig.getOrder_undone_and_new_disable());
		} catch (Exception e) {
			order_undone_and_new_disable = true;
		}
		if (order_undone_and_new_disable) {
			checkUnfinishedOrder();
		}
		// 移除3分钟列表中已超时订单广播
		ordersRemoveFor3MinutesReceiver = new OrdersRemoveFor3MinutesReceiver();
		// Each receiver also rechecks the same action string in onReceive, so the filter and that
		// check must stay identical or the broadcasts are ignored.
		registerAppReceiver(
				ordersRemoveFor3MinutesReceiver,
				new IntentFilter(
						"com.ralsaria.bndz.activity.listen.3minutes_orders_remove"));
		// 添加3分钟列表中的订单广播
		ordersAddFor3MinutesReceiver = new OrdersAddFor3MinutesReceiver();
		registerAppReceiver(
				ordersAddFor3MinutesReceiver,
				new IntentFilter(
						"com.ralsaria.bndz.activity.listen.3minutes_orders_add"));
		// 立即删除3分钟列表中的订单广播
		ordersRemoveFor3MinutesNowReceiver = new OrdersRemoveFor3MinutesNowReceiver();
		registerAppReceiver(
				ordersRemoveFor3MinutesNowReceiver,
				new IntentFilter(
						"com.ralsaria.bndz.activity.listen.3minutes_orders_delete"));
		// 5秒后跳转广播
		orderComp5ScecondsGoDesktopReceiver = new OrderComp5ScecondsGoDesktopReceiver();
		registerAppReceiver(
				orderComp5ScecondsGoDesktopReceiver,
				new IntentFilter(
						"com.ralsaria.bndz.activity.listen.5seconds_go_desktop"));

		// Driver figures are fetched after a 500 ms pause on a background thread;
		// getDriverInfoData retries every 2 seconds on failure and caches its results in CustomApp
		// for onResume.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getDriverInfoData();
			}
		}).start();
		// Returning false leaves the long press unconsumed, so the work button's normal click
		// handler may also run on release.
		workBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showRestartDialog();
				return false;
			}
		});

        // From Android 6.0, when a floating view is needed, overlay permission is missing and
        // CustomApp.FLOATING_VIEW is false, the overlay settings page opens; its result returns to
        // onActivityResult with request code 2021.
        if (CustomApp.NEED_FLOATING_VIEW) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    if(!CustomApp.FLOATING_VIEW) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 2021);
                    }
                }
            }
        }
		if(TextUtils.equals(CustomApp.CID,"u0a169")){
        }else if(TextUtils.equals(CustomApp.CID,"ud464")){
        }
	}


	/**
	 * 注册仅接收本应用广播的接收器
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the receiver is registered as not exported, so only broadcasts sent from
		// this app reach it; older versions use the two-argument registration.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, RECEIVER_FLAG_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the overlay request from onCreate. Permission is read again from Settings
		// instead of from resultCode, and once granted LocationLoopService is started, as a
		// foreground service from Android 8.0.
		if (requestCode == 2021) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(this)) {
					Toast.makeText(this, "悬浮窗授权失败",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "悬浮窗授权成功",
							Toast.LENGTH_SHORT).show();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						startForegroundService(new Intent(this, LocationLoopService.class));
					}else{
						startService(new Intent(ListenOrderActivity.this, LocationLoopService.class));
					}
				}
			}
		}
	}

	/**
	 * The progress dialog opened first is closed on each early return, in the catch, and by the
	 * upload callbacks in uploadLogs.
	 */
	private void handlerLogger(final String remark) {
		showProgressDialog();
		logger.info("收到上传日志到服务器的推送");
		try {
			int driverId = AppUtils.getDriverId();
			// A driver id of 0 is treated as no driver, and nothing is zipped or sent.
			if (driverId == 0) {
				logger.info("获取到的司机id为空，不上传日志");
				Toast.makeText(this, "获取到的司机id为空，不上传日志", Toast.LENGTH_LONG).show();
				closeProgressDialog();
				return;
			}
			logger.info("当前司机id：" + driverId);
			// The zip goes into the app folder and is uploaded from there; the source folder at
			// the root of external storage must exist as a directory, otherwise the method toasts
			// and stops.
			String logPath = AppUtils.APP_PATH_ROOT + "logs.zip";
			logger.info("设置压缩后的文件：" + logPath);
			File logsFile = new File(Environment.getExternalStorageDirectory()
					+ "/_ralsaria_err_logs/");
			if (logsFile.exists() && logsFile.isDirectory()) {
				logger.info("开始压缩日志文件夹");
				XZip.ZipFolder(Environment.getExternalStorageDirectory()
						+ "/_ralsaria_err_logs/", logPath);
			} else {
				closeProgressDialog();
				Toast.makeText(this, "要压缩的日志文件夹不存在", Toast.LENGTH_LONG)
						.show();
				logger.info("要压缩的日志文件夹不存在");
				return;
			}
			// driver_id and remark are added to the common parameters, and uploadLogs also copies
			// them, with cid, into the upload URL's query string.
			Map<String, String> params = NetUtils.buildParams();
			params.put("driver_id", driverId + "");
			params.put("remark", remark);
			uploadLogs(logPath, params);
		} catch (Exception e) {
			e.printStackTrace();
			logger.info(e.getMessage());
			closeProgressDialog();
			Toast.makeText(this, "上传失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 上传日志文件
	 * @param filePath - 压缩文件路径
	 * @param params - 参数
	 */
	private void uploadLogs(String filePath, Map<String, String> params) {
		logger.info("开始上传日志文件：" + filePath);
		// The query values are joined into the URL directly from the map; cid is whatever
		// NetUtils.buildParams put under that key.
		String url = API.UPLOAD_LOG_FILE_URL + "?driver_id="
				+ params.get("driver_id") + "&cid=" + params.get("cid")
				+ "&remark=" + params.get("remark");
		UploadFileAndParams uploadFile = new UploadFileAndParams(
				filePath, url, params,
				new UploadFileAndParams.OnUploadResultListener() {
					@Override
					public void success(String result) {
						// Both callbacks close the progress dialog and post their toast through
						// runOnUiThread, so the message is shown on the main thread whichever
						// thread reports the result.
						closeProgressDialog();
						logger.info("上传日志文件服务器返回结果："
								+ result);
						CommonUtils.printLogToConsole("上传日志文件成功");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ListenOrderActivity.this,
										"上传日志文件成功", Toast.LENGTH_LONG).show();
							}
						});
					}

					@Override
					public void failed(String result) {
						closeProgressDialog();
						logger.info("上传日志文件失败，服务器返回："
								+ result);
						CommonUtils.printLogToConsole("上传日志文件失败");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ListenOrderActivity.this,
										"上传日志文件失败", Toast.LENGTH_LONG).show();
							}
						});
					}
				});
		// start() begins the upload; success or failure is reported only through the listener
		// above.
		uploadFile.start();
	}

	/**
	 * 初始化播放对象
	 */
	private void initPlayers() {
		// 新订单提示音播放
		alertPlayer = new MediaPlayer();
		// One player is created here and reused for every clip; the listeners reset it after each
		// use so that a new data source can be set, and onDestroy releases it.
		setAlertPlayerListener();
	}


	/**
	 * 设置新订单提示音播放监听事件
	 */
	private void setAlertPlayerListener() {
		// 完成一次单次播放
		alertPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// reset() puts the player back into the idle state, which setDataSource
						// needs before the next clip.
						alertPlayer.reset();
					}
				});

		// 出错时回调函数
		alertPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false marks the error as unhandled, so the completion listener is also
				// called and resets the player again.
				alertPlayer.reset();
				return false;
			}
		});
	}

	/**
	 * 初始化界面组件
	 */
	private void initUI() {
		// Every field is looked up in the layout chosen in onCreate. Views that exist only for
		// some CIDs are looked up inside the same CID test that later guards their click
		// listeners, so those null fields are never used on that path.
		ll_fuwufen = (LinearLayout) findViewById(R.id.ll_fuwufen);
		fuwufen = (TextView) findViewById(R.id.fuwufen);
		huidi = (TextView) findViewById(R.id.huidi);
		scoreTv = (TextView) findViewById(R.id.act_listen_score);
		orderCountHistoryTv = (TextView) findViewById(R.id.act_listen_history_order_count);
		orderCountTodayTv = (TextView) findViewById(R.id.act_listen_today_order_count);
		onlineTimeTv = (TextView) findViewById(R.id.act_listen_online_time);
		meBtn = (RelativeLayout) findViewById(R.id.act_listen_me_btn);
		paymentBtn = (RelativeLayout) findViewById(R.id.act_listen_payment_btn);
		moreBtn = (RelativeLayout) findViewById(R.id.act_listen_more_btn);
		if (CustomApp.HIDDEN_LISTEN_ORDER_ACT_PAY_BTN) {// 根据配置隐藏收付按钮
			paymentBtn.setVisibility(View.GONE);
		}
		meBtnsLayout = (LinearLayout) findViewById(R.id.act_listen_me_btns_layout);
		meHistoryBtn = (LinearLayout) findViewById(R.id.act_listen_me_history);
		meEvaluateBtn = (LinearLayout) findViewById(R.id.act_listen_me_evaluate);
		meStatisticsBtn = (LinearLayout) findViewById(R.id.act_listen_me_statistics);
		meRepwdBtn = (LinearLayout) findViewById(R.id.act_listen_me_repwd);
		meStatisticsBtnsLayout = (LinearLayout) findViewById(R.id.act_listen_me_statistics_layout);
		meStatisticsPrePhoneCount = (TextView) findViewById(R.id.act_listen_order_pre_phone_count_tv);
		meStatisticsCrtPhoneCount = (TextView) findViewById(R.id.act_listen_order_crt_phone_count_tv);
		meStatisticsPreWxCount = (TextView) findViewById(R.id.act_listen_order_pre_wx_count_tv);
		meStatisticsCrtWxCount = (TextView) findViewById(R.id.act_listen_order_crt_wx_count_tv);
		meStatisticsPreAppCount = (TextView) findViewById(R.id.act_listen_order_pre_app_count_tv);
		meStatisticsCrtAppCount = (TextView) findViewById(R.id.act_listen_order_crt_app_count_tv);
		meStatisticsPreTotalCount = (TextView) findViewById(R.id.act_listen_order_pre_total_count_tv);
		meStatisticsCrtTotalCount = (TextView) findViewById(R.id.act_listen_order_crt_total_count_tv);
		paymentBtnsLayout = (LinearLayout) findViewById(R.id.act_listen_payment_btns_layout);
		paymentCodeBtn = (LinearLayout) findViewById(R.id.act_listen_payment_code);
		paymentWxBtn = (LinearLayout) findViewById(R.id.act_listen_payment_wx);
		paymentAlipayBtn = (LinearLayout) findViewById(R.id.act_listen_payment_alipay);
		paymentOtherBtn = (LinearLayout) findViewById(R.id.act_listen_payment_other);
		moreBtnsLayout = (LinearLayout) findViewById(R.id.act_listen_more_btns_layout);
		moreLostBtn = (LinearLayout) findViewById(R.id.act_listen_more_lost);
		moreSuggestBtn = (LinearLayout) findViewById(R.id.act_listen_more_suggest);
		moreNotifyBtn = (LinearLayout) findViewById(R.id.act_listen_more_notify);
		moreCheckPermissionBtn = (LinearLayout) findViewById(R.id.act_listen_more_checkpermission);
		moreInfoServiceBtn = (LinearLayout) findViewById(R.id.act_listen_more_infoservice);
		moreCheckOrderBtn = (LinearLayout) findViewById(R.id.act_listen_more_check_order);
		moreAutoBootBtn = (LinearLayout) findViewById(R.id.act_listen_more_auto_boot);
		moreBatterySetting = (LinearLayout) findViewById(R.id.act_listen_more_battery_setting);
		moreConditionBen = (LinearLayout)findViewById(R.id.act_listen_more_condition);
		moreSpreadPassenger = (LinearLayout)findViewById(R.id.act_listen_more_spread_passenger);
		tts = (LinearLayout) findViewById(R.id.act_listen_more_tts);
		// For CIDs other than u0a169 and ud464 the log, actIcbc, pointsMall and
		// promotion-permission entries are looked up; actIcbc, pointsMall and
		// moreSpreadPassengerICBC show only when the wallet config equals "1".
		if(!("u0a169".equals(CustomApp.CID)) && !("ud464".equals(CustomApp.CID))) {
			meLog = (LinearLayout) findViewById(R.id.act_listen_me_log);
			actIcbc = (LinearLayout) findViewById(R.id.act_icbc);
			pointsMall = (LinearLayout) findViewById(R.id.act_listen_more_spread_points_mall);
			if (TextUtils.equals(CustomApp.getInstance().getConfigs().getDclien_icbc_wallett_enable(), "1")) {
				actIcbc.setVisibility(View.VISIBLE);
				pointsMall.setVisibility(View.VISIBLE);
			} else {
				actIcbc.setVisibility(View.GONE);
				pointsMall.setVisibility(View.GONE);
			}
			moreSpreadPassengerPermission = (LinearLayout) findViewById(R.id.act_listen_more_spread_passenger_permission);
			moreSpreadPassengerICBC = (LinearLayout) findViewById(R.id.act_listen_more_spread_passenger_icbc);
			webView = (WebView) findViewById(R.id.advertisement_webview);
			if (TextUtils.equals(CustomApp.getInstance().getConfigs().getDclien_icbc_wallett_enable(), "1")) {
				moreSpreadPassengerICBC.setVisibility(View.VISIBLE);
			} else {
				moreSpreadPassengerICBC.setVisibility(View.GONE);
			}
		}
		if("1".equals(CustomApp.getInstance().getConfigs().getDclinet_promote_passenger_enable())){
			moreSpreadPassenger.setVisibility(View.VISIBLE);
		}else{
			moreSpreadPassenger.setVisibility(View.GONE);
		}
		// For u0a169 this block and the next both run. INVISIBLE keeps the space of
		// moreInfoServiceBtn in the layout while GONE removes it, and the logout entry is looked
		// up and wired in both blocks.
		if("u0a169".equals(CustomApp.CID)){
			moreOutLoginBtn = (LinearLayout) findViewById(R.id.act_listen_more_outlogin);
			moreOutLoginBtn.setOnClickListener(onBtnClickListener);
			if("1".equals(CustomApp.getInstance().getConfigs().getDclinet_promote_passenger_enable())){
				moreSpreadPassenger.setVisibility(View.VISIBLE);
				moreInfoServiceBtn.setVisibility(View.INVISIBLE);
			}else {
				moreSpreadPassenger.setVisibility(View.GONE);
				moreInfoServiceBtn.setVisibility(View.GONE);
			}
		}
		if ("ud464".equals(CustomApp.CID) || ("u0a169".equals(CustomApp.CID))) {
			moreOutLoginBtn = (LinearLayout) findViewById(R.id.act_listen_more_outlogin);
			moreOutLoginBtn.setOnClickListener(onBtnClickListener);
			if("1".equals(CustomApp.getInstance().getConfigs().getDclinet_promote_passenger_enable())){
				moreSpreadPassenger.setVisibility(View.VISIBLE);
				moreConditionBen.setVisibility(View.INVISIBLE);
			}else {
				moreSpreadPassenger.setVisibility(View.GONE);
				moreConditionBen.setVisibility(View.GONE);
			}
		} else {
			// Other CIDs hide the service-score views, show huidi instead and fix its date text
			// now; onResume and the driver-info callbacks then write this text into huidi.
			ll_fuwufen.setVisibility(View.GONE);
			fuwufen.setVisibility(View.GONE);
			huidi.setVisibility(View.VISIBLE);
			huidichezhu = new SimpleDateFormat("yyyy年MM月dd日 EEEE").format(new Date(System.currentTimeMillis()));
		}
		meBtn.setOnClickListener(onBtnClickListener);
		paymentBtn.setOnClickListener(onBtnClickListener);
		moreBtn.setOnClickListener(onBtnClickListener);
		meHistoryBtn.setOnClickListener(onBtnClickListener);
		meEvaluateBtn.setOnClickListener(onBtnClickListener);
		meStatisticsBtn.setOnClickListener(onBtnClickListener);
		meRepwdBtn.setOnClickListener(onBtnClickListener);
		paymentCodeBtn.setOnClickListener(onBtnClickListener);
		paymentWxBtn.setOnClickListener(onBtnClickListener);
		paymentAlipayBtn.setOnClickListener(onBtnClickListener);
		paymentOtherBtn.setOnClickListener(onBtnClickListener);
		moreLostBtn.setOnClickListener(onBtnClickListener);
		moreSuggestBtn.setOnClickListener(onBtnClickListener);
		moreNotifyBtn.setOnClickListener(onBtnClickListener);
		moreCheckPermissionBtn.setOnClickListener(onBtnClickListener);
		moreInfoServiceBtn.setOnClickListener(onBtnClickListener);
		moreCheckOrderBtn.setOnClickListener(onBtnClickListener);
		moreAutoBootBtn.setOnClickListener(onBtnClickListener);
		moreBatterySetting.setOnClickListener(onBtnClickListener);
		moreConditionBen.setOnClickListener(onBtnClickListener);
		moreSpreadPassenger.setOnClickListener(onBtnClickListener);
		tts.setOnClickListener(onBtnClickListener);
		// Same CID test as the lookups above, because these five fields stay null for u0a169 and
		// ud464.
		if(!("u0a169".equals(CustomApp.CID)) && !("ud464".equals(CustomApp.CID))) {
			meLog.setOnClickListener(onBtnClickListener);
			actIcbc.setOnClickListener(onBtnClickListener);
			pointsMall.setOnClickListener(onBtnClickListener);
			moreSpreadPassengerPermission.setOnClickListener(onBtnClickListener);
			moreSpreadPassengerICBC.setOnClickListener(onBtnClickListener);
		}
		orderListLayout = (RoundLayout) findViewById(R.id.act_listen_orderlist_layout);
		ordersLv = (ListView) findViewById(R.id.act_main_list_window_lv);
		webView = (WebView) findViewById(R.id.advertisement_webview);
		settingBtn = (RelativeLayout) findViewById(R.id.act_listen_setting_btn);
		settingBtnTv = (TextView) findViewById(R.id.act_listen_setting_btn_tv);
		// The label follows the same three CID cases as the settingBtn branch in
		// onBtnClickListener.
		if ("u5c97".equals(CustomApp.CID)) {
			settingBtnTv.setText(R.string.ListenOrderActivity_zhuomian);
		} else if ("unann".equals(CustomApp.CID)) {
			settingBtnTv.setText(R.string.ListenOrderActivity_redian);
		} else {
			settingBtnTv.setText(R.string.ListenOrderActivity_shezhi);
		}
		settingBtn.setOnClickListener(onBtnClickListener);
		workBtn = (MarqueeButton) findViewById(R.id.act_main_work_btn);
		workBtn.setOnClickListener(onBtnClickListener);
		offWorkBtn = (RelativeLayout) findViewById(R.id.act_listen_off_work_btn);
		offWorkBtn.setOnClickListener(onBtnClickListener);
        // openGrab is looked up and shown only in mode 1 and only for CIDs other than u0a169 and
        // ud464; elsewhere the field stays null.
        if (!TextUtils.equals(CustomApp.CID, "u0a169") && !("ud464".equals(CustomApp.CID)) && CustomApp.MODE == 1) {
            openGrab = (Button) findViewById(R.id.open_grab);
            openGrab.setVisibility(View.VISIBLE);
            openGrab.setOnClickListener(onBtnClickListener);
        }
		// When the server config sets started_listener to "1" the screen starts in the listening
		// state, repeating the steps of a workBtn tap except the work_status event.
		if (TextUtils.equals(CustomApp.getInstance().getConfigs().getDclient_started_listener(),"1")) {
			//自动听单
			workBtn.setText(R.string.ListenOrderActivity_tingdanzhong);
			CustomApp.isWorking = true;
			CustomApp.isCanListenOrder = true;
			AppUtils.saveLoginState(true);
			CustomApp.playAlertAudio(2);
			if (TextUtils.equals("ud464", "u94340")) {
				workBtn.setBackgroundResource(R.drawable.anim_list);
				AnimationDrawable animationDrawable = (AnimationDrawable) workBtn.getBackground();
				animationDrawable.start();
				if (!animationDrawable.isRunning()) {
					animationDrawable.start();
				}
			} else {
				workBtn.setBackgroundResource(R.drawable.btn_orange_xml_new);
			}
			if ("u5c97".equals(CustomApp.CID)) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						doStartApplicationWithPackageName("com.yho.taxi", ctx);
					}
				}, 5000);
			}
		}
		// Only mode 2 builds the adapter, directly over the shared CustomApp.ordersFor3Minutes
		// list, so every method that edits that list and calls notifyDataSetChanged depends on it
		// existing.
		if (CustomApp.MODE == 2) {
			orderListAdapter = new WaitGrabOrderListAdapter(ctx,
					CustomApp.ordersFor3Minutes);
			ordersLv.setAdapter(orderListAdapter);
			orderListAdapter.setmOnGrabBtnClickListener(new WaitGrabOrderListAdapter.OnGrabBtnClickListener() {
				@Override
				public void onGrabBtnClickListener(Order order) {
					playOrderForList(order);
				}
			});
		}
	}

	/**
	 * 打开抢单页面
	 * 
	 * @param order
	 */
	protected void playOrderForList(Order order) {
		// Opens the grab screen for one list row, passing the Order under the new_order extra.
		Intent intent = new Intent(ctx, GrabOrderActivity.class);
		intent.putExtra("new_order", order);
		startActivity(intent);
	}
	private void  pointsMall() {
		String appId = "";
		if ("com.ralsaria.bncx".equals("com.ralsaria.bncx")) {
			appId = "YOUR_WECHAT_APP_ID";
		} else if ("com.ralsaria.bncx".equals("com.ralsaria.tc.driver")) {
			appId = "YOUR_WECHAT_APP_ID_TC";
		}
		// Creates the WeChat API with the chosen app id and asks it to open the release build of a
		// mini program at the page path pages/start/start.
		IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
		req.path = "pages/start/start";                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
		api.sendReq(req);
	}

	/**
	 * 检查接单状态
	 */
	private void checkOrder() {
		// Asks the server for the receive-order status; the reply is only logged, and a network
		// failure shows the service error dialog.
		logger.info("接单检查：checkOrder...");
		showProgressDialog();
		String url = API.CHECK_RECEIVE_ORDER_STATUS_URL;
		Map<String, String> params = NetUtils.buildParams();
		OkHttpClientManager.getInstance().postAsynBackString(url, params,
				new MyDataCallBack<String>() {
					@Override
					public void onBefore(Request request) {
						showProgressDialog();
					}

					@Override
					public void requestSuccess(String result) {
						logger.info("接单检查：" + result);
						CommonUtils.printLogToConsole(result);
					}

					@Override
					public void requestFailure(Request request, IOException e) {
						 e.printStackTrace();
						 logger.info("接单检查：失败");
						 showDialogToClose(getString(R.string.service_err));
					}

					@Override
					public void onAfter() {
						closeProgressDialog();
					}
				});

	}

	//拉客
	private void spreadPassenger() {
		// Posts the promote request with the common parameters; the response is only logged, and
		// onAfter closes the progress dialog that onBefore opened.
		String url = API.PROMOTE_PASSENGER_URL;
		Map<String, String> params = NetUtils.buildParams();
		OkHttpClientManager.getInstance().postAsynBackString(url, params,
				new MyDataCallBack<String>() {
					@Override
					public void onBefore(Request request) {
						showProgressDialog();
					}

					@Override
					public void requestSuccess(String result) {
						logger.info(result);
					}

					@Override
					public void requestFailure(Request request, IOException e) {
						e.printStackTrace();
						showDialogToClose(getString(R.string.service_err));
					}

					@Override
					public void onAfter() {
						closeProgressDialog();
					}
				});
	}
	private void SpreadPassengerPermission() {
		toAppSetting();
	}

    /**
     * 隐藏Me-Payment-More的二级按钮
     */
    protected void hiddenBtnsLayout() {
        // Hides all three second-level panels and the statistics panel, so after a show method
        // runs at most one panel is visible.
        meBtnsLayout.setVisibility(View.GONE);
        paymentBtnsLayout.setVisibility(View.GONE);
        moreBtnsLayout.setVisibility(View.GONE);
        meStatisticsBtnsLayout.setVisibility(View.GONE);
    }

    /**
     * 启动activity
     * @param cls
     * @param action
     */
    protected void showActivity(Class<?> cls,int action){
        // Every activity opened this way receives an int action extra; it is 0 for all callers
        // except the two MoreInformSuggestCommonActivity entries.
        Intent intent = new Intent(ctx, cls);
        intent.putExtra("action",action);
        startActivity(intent);
    }

	/**
	 * 重置Payment,More按钮状态信息
	 */
	protected void resetBtns() {
		// Only paymentBtn and moreBtn change background, because the me entry opens MoreMeActivity
		// instead of a panel.
		paymentBtn.setBackgroundResource(R.drawable.app_theme_btn_def_xml_new);
        moreBtn.setBackgroundResource(R.drawable.app_theme_btn_def_xml_new);
	}

	/**
	 * 打开me 二级按钮
	 */
	protected void showMeBtns() {
		// Clears any open panel and highlighted button before leaving for MoreMeActivity, so the
		// screen is tidy on return.
		resetBtns();
		hiddenBtnsLayout();
		Intent meIntent = new Intent(ctx, MoreMeActivity.class);
		startActivity(meIntent);
	}

	/**
	 * 打开收款码二级按钮
	 */
	protected void showPaymentBtns() {
        // isShown is true only when the panel and all its ancestors are visible, so a second tap
        // on the same button closes the panel and a tap on the other button switches to its panel.
        if (paymentBtnsLayout.isShown()) {
            resetBtns();
            hiddenBtnsLayout();
        } else {
            resetBtns();
            hiddenBtnsLayout();
			paymentBtn.setBackgroundResource(R.drawable.app_theme_btn_press_xml_new);
            paymentBtnsLayout.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * 打开更多二级按钮
	 */
	private void showMoreBtns() {
        if (moreBtnsLayout.isShown()) {
            resetBtns();
            hiddenBtnsLayout();
        } else {
            resetBtns();
            hiddenBtnsLayout();
			moreBtn.setBackgroundResource(R.drawable.app_theme_btn_press_xml_new);
            moreBtnsLayout.setVisibility(View.VISIBLE);
        }
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing the listener means CustomApp no longer holds onDriverInfoRefreshListener while
		// the screen is stopped; onResume sets it again.
		CustomApp.getInstance().setOnDriverInfoRefresh(null);
		// A clip still playing is cut off and the player reset so it can be reused after the
		// screen comes back.
		if (alertPlayer != null && alertPlayer.isPlaying()) {
			alertPlayer.stop();
			alertPlayer.reset();
		}
		CustomApp.IS_SHOWING_NO_GRAB_ORDER_DIALOG = false;
		try {
			if (newAlertMessageReceiver != null) {
				unregisterReceiver(newAlertMessageReceiver);
				newAlertMessageReceiver = null;
			}
			if (orderStateChangedReceiver != null) {
				unregisterReceiver(orderStateChangedReceiver);
				orderStateChangedReceiver = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		logger.info("ListenOrderActivityonResume");
		CustomApp.getInstance().setOnDriverInfoRefresh(onDriverInfoRefreshListener);
		// The views are filled from the CustomApp cache only once driverOrderCountHistory is set,
		// which getDriverInfoData does on success.
		if(CustomApp.driverOrderCountHistory!=null){
			orderCountHistoryTv.setText(CustomApp.driverOrderCountHistory);
			orderCountTodayTv.setText(CustomApp.driverOrderCountTodayTv);
			if (TextUtils.equals(CustomApp.CID, "u0a169") || ("ud464".equals(CustomApp.CID))) {
				scoreTv.setText(CustomApp.driverScore);
			} else {
				huidi.setText(huidichezhu);
			}
			onlineTimeTv.setText(CustomApp.driverOnlineTime);
		}
		// getDriverInfoData sets this flag when the server returned no driver object; clearing it
		// before the fetch starts at most one request per resume.
		if (CustomApp.grabOrderCountIsChanged) {
			CustomApp.grabOrderCountIsChanged = false;
			getDriverInfoData();
		}
		// New receivers are registered on a resume after onStop, which unregisters and clears them;
		// a resume after only a pause keeps the ones still registered.
		if (newAlertMessageReceiver == null) {
			orderStateChangedReceiver = new OrderStateChangedReceiver();
			newAlertMessageReceiver = new NewAlertMessageReceiver();
			// 注册应用内广播接收器(订单状态发生变化监听)
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.ralsaria.bndz.action_order_is_grabed");// 抢
			intentFilter.addAction("com.ralsaria.bndz.action_order_is_cancel");// 取消
			intentFilter.addAction("com.ralsaria.bndz.action_order_is_cancellation");// 作废

			registerAppReceiver(orderStateChangedReceiver, intentFilter);

			// 注册应用内广播接收器(新消息监听)
			intentFilter = new IntentFilter(
					NewAlertMessageReceiver.ACTION_NEW_ALERT_MESSAGE);

			registerAppReceiver(newAlertMessageReceiver, intentFilter);
		}
		// Rebuilds the work button from CustomApp.isWorking, which can change while the screen is
		// away; isCanListenOrder is forced back to true only in the working case.
		if (CustomApp.isWorking) {
			workBtn.setText(R.string.ListenOrderActivity_tingdanzhong);
			CustomApp.isCanListenOrder = true;
			if (TextUtils.equals("ud464", "u94340")) {
				workBtn.setBackgroundResource(R.drawable.anim_list);
				AnimationDrawable animationDrawable = (AnimationDrawable) workBtn.getBackground();
				animationDrawable.start();
				if (!animationDrawable.isRunning()) {
					animationDrawable.start();
				}
			} else {
				workBtn.setBackgroundResource(R.drawable.btn_orange_xml_new);
			}
		} else {
			workBtn.setText(R.string.ListenOrderActivity_dianjichuche);
			workBtn.setBackgroundResource(R.drawable.btn_blue_xml_new);
		}
		// 清除列表中订单的状态变化记录
		if (CustomApp.MODE != 1) {
			// Outside mode 1, status-change records kept in CustomApp.orderStatuChangeds are
			// dropped for each order still in the list, and in mode 2 the adapter redraws
			// afterwards.
			for (int i = CustomApp.ordersFor3Minutes.size() - 1; i >= 0; i--) {
				Order order = CustomApp.ordersFor3Minutes.get(i);
				Order oc = (Order) CustomApp.orderStatuChangeds.get(order.getId());
				if (oc != null) {
					CustomApp.orderStatuChangeds.remove(Integer.valueOf(order.getId()));
				}
			}
			if (CustomApp.MODE == 2) {
				orderListAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released here and not in onStop, because it is reused across stop and
		// resume.
		if (alertPlayer != null) {
			alertPlayer.release();
			alertPlayer = null;
		}
		// orderStateChangedReceiver was normally unregistered and cleared already in onStop. Each
		// receiver has its own try so that one failure does not skip the rest.
		try {
			if (orderStateChangedReceiver != null) {
				unregisterReceiver(orderStateChangedReceiver);
			}
		} catch (Exception e) {
		}
		try {
			if (ordersRemoveFor3MinutesReceiver != null) {
				unregisterReceiver(ordersRemoveFor3MinutesReceiver);
			}
		} catch (Exception e) {
		}
		try {
			if (ordersAddFor3MinutesReceiver != null) {
				unregisterReceiver(ordersAddFor3MinutesReceiver);
			}
		} catch (Exception e) {
		}
		try {
			if (ordersRemoveFor3MinutesNowReceiver != null) {
				unregisterReceiver(ordersRemoveFor3MinutesNowReceiver);
			}
		} catch (Exception e) {
		}
		try {
			if (orderComp5ScecondsGoDesktopReceiver != null) {
				unregisterReceiver(orderComp5ScecondsGoDesktopReceiver);
			}
		} catch (Exception e) {
		}
		// Runs even when an unregister above failed, since each failure is caught on its own.
		stopListeningAndServices();
	}

	private void stopListeningAndServices() {
		// isCanListenOrder is cleared and isExit set before any service is stopped.
		CustomApp.isCanListenOrder = false;
		CustomApp.isExit = true;
		if (mNotificationManager != null) {// 移除通知栏通知
			mNotificationManager.cancel(1);
		}
		CommonUtils
				.printLogToConsole("听单界面退出 ListenOrder - destroy - isLogin = false");
		// BaiduLocationService is stopped only when App.MAP or the map saved under App.UES_MAP
		// equals App.BAIDU_MAP; the other four services are always stopped.
		if (TextUtils.equals(App.MAP, App.BAIDU_MAP)
				|| TextUtils.equals(
                SPUtils.getString(App.UES_MAP),
						App.BAIDU_MAP)) {
			stopService(new Intent(ctx, BaiduLocationService.class));
		}
		stopService(new Intent(ctx, LocationLoopService.class));
		stopService(new Intent(ctx, PushListenService.class));
		stopService(new Intent(ctx, TtsOrderService.class));
		stopService(new Intent(ctx, MqttService.class));
	}

	/**
	 * 检查是否有未完成订单
	 */
	private void checkUnfinishedOrder() {
		// Here success=false means an unfinished order exists: its message is toasted and data is
		// parsed into an Order that opens OrderDetailsActivity. A reply without success, or with
		// success=true, changes nothing.
		String url = API.ORDER_CHECK_UNFINISHED_URL;
		Map<String, String> params = NetUtils.buildParams();
		OkHttpClientManager.getInstance().postAsynBackString(url, params,
				new MyDataCallBack<String>() {
					@Override
					public void onBefore(Request request) {
						showProgressDialog();
					}

					@Override
					public void requestSuccess(String result) {
						CommonUtils.printLogToConsole(true, "检查是否有未完成订单：" + result);
						logger.info("检查是否有未完成订单："
								+ result);
						try {
							JSONObject jsonObj = new JSONObject(result);
							if (jsonObj.has("success")) {
								if (!jsonObj.getBoolean("success")) {
									CommonUtils.printLogToConsole(true, "有未完成订单："
											+ jsonObj.getString("message"));
									logger.info("有未完成订单："
											+ jsonObj.getString("message"));
									Toast.makeText(ctx,
											jsonObj.getString("message"),
											Toast.LENGTH_SHORT).show();
									Gson gson = new Gson();
									Order order = gson.fromJson(jsonObj.getString("data"),
											Order.class);
									if (order != null) {
										CommonUtils
												.printLogToConsole(true, "启动订单详情页");
										logger.info("启动订单详情页");
										Intent intent = new Intent(ctx,
												OrderDetailsActivity.class);
										intent.putExtra("order", order);
										startActivity(intent);
									}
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
					public void onAfter() {
						closeProgressDialog();
					}
				});
	}

	/**
	 * 文字转语音并播放
	 *
	 * @param text
	 */
	private void startTTS(final String text) {

		// Synthesis is requested first and the listener attached afterwards; the file callback
		// then plays the result on a new thread.
		CommonUtils.printLogToConsole(false, "开始语音合成");
		// 合成
		checkResult(synthesizer.synthesize(text), "synthesize");

		synthesizer.setOnTtsStateChangedListener(new OnTtsStateChangedListener() {
			@Override
			public void onSynthesizeFinished(final String file) {
				new Thread() {
					public void run() {
						try {
							// Looper.prepare gives this worker thread a message queue before
							// showTips and playback run on it, and Looper.loop then blocks the
							// thread while it processes that queue.
							Looper.prepare();
							showTips(text);
							// A clip still playing is stopped and reset first, since setDataSource
							// needs the idle state.
							if (alertPlayer.isPlaying()) {
								alertPlayer.stop();
								alertPlayer.reset();
							}
							alertPlayer.setDataSource(file);
							alertPlayer.prepare();
							alertPlayer.start();
							Looper.loop();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();


			}

			@Override
			public void onSynthesizeFinished(Order order, String s) {

			}
		});
	}

	//输出结果
	private void checkResult(int result, String method) {
		// Any non-zero code from the synthesizer is logged together with the method name; zero
		// passes without output.
		if (result != 0) {
			Log.e("tag_baidu_ai_tts-->>" + TAG, "error code :" + result + " method:" + method + ", 错误码文档:http://yuyin.baidu.com/docs/tts/122 ");
		}
	}

	private PopupWindow reportVideoPopwindow;
	private View popView;

	public void showTips(String title) {
		// The popup is full width and twice 66 dp tall, anchored at the top of the drawer layout;
		// the status bar height is handed to the tip view as its title height.
		int popHeight = (int) CommonUtils.dip2px(this, 66);
		View parent = findViewById(R.id.act_main_drawerlayout);
		popView  = LayoutInflater.from(this).inflate(R.layout.item_popupwindow_tips,null);

		popView.setVisibility(View.VISIBLE);
		int statusBarHeight = CommonUtils.getStatusBarHeight(this);
		// Each call makes a new popup and overwrites the field, so onAnimationEnd and the tap
		// handler dismiss only the most recent one.
		reportVideoPopwindow= new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,popHeight * 2);
		reportVideoPopwindow.showAtLocation(parent, Gravity.TOP, 0, 0);
		tvTips = (TipRelativeLayout) popView.findViewById(R.id.rl_tips);
		// 设置消息内容
		((TextView)popView.findViewById(R.id.pop_tip_title)).setText(title);

		tvTips.setTitleHeight(statusBarHeight);
		tvTips.showTips();
		// Registering this activity makes onAnimationEnd dismiss the popup when the tip animation
		// ends; a tap before then dismisses it and opens MoreNotifyListActivity.
		tvTips.setAnimationEnd(this);
		tvTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reportVideoPopwindow.dismiss();
				Intent newIntent = new Intent(ctx,
						MoreNotifyListActivity.class);
				startActivity(newIntent);
			}
		});
	}

	@Override
	public void onAnimationEnd() {
		reportVideoPopwindow.dismiss();
		popView.setVisibility(View.GONE);
	}

	/**
	 * 监听back，弹出退出确认框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and never finishes the activity directly; only the positive button of
		// the exit dialog ends the app, through CustomApp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 退出程序
	 */
	private void exitApp() {
		final ExitDialog dialog = new ExitDialog(this);
		dialog.setTitle(getString(R.string.ListenOrderActivity_quedingtuichuchengxuma))
				.setOnClickBottomListener(
						new ExitDialog.OnClickBottomListener() {
							@Override
							public void onPositiveClick() {
								dialog.dismiss();
								CustomApp.getInstance().exit();
							}

							@Override
							public void onNegtiveClick() {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * 3分钟列表中的订单广播接收器(到时删除超时的已接/作废/取消或指定订单)
	 */
	public class OrdersRemoveFor3MinutesReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Mode 1 forwards the order over EventBus when GrabOrderSlideActivity is current and
			// otherwise removes it from newOrdersFor3Minutes here. Other modes remove it at once
			// when timing is "now" and otherwise schedule removal through addRemoveTimeForOrder.
			if (intent.getAction().equals(
					"com.ralsaria.bndz.activity.listen.3minutes_orders_remove")) {
				Order addOrder = (Order) intent.getSerializableExtra("new_order");
				String timing = intent.getStringExtra("timing");
				if (CustomApp.MODE == 1) {
					// The test uses the local class name of the activity App reports as current,
					// so any name containing GrabOrderSlideActivity counts.
					if (((Activity)App.getmCurrentActivity().get()).getLocalClassName().contains("GrabOrderSlideActivity")) {
						MessageBean messageBean = new MessageBean("com.ralsaria.bndz.activity.listen.3minutes_orders_remove");
						messageBean.setNewOrder(addOrder);
						EventBus.getDefault().post(messageBean);
					} else {
						deleteOrderFor3Minutes(addOrder);
					}
				} else {
					if ("now".equals(timing)) {
						deleteOrderForOrderList(addOrder);
					} else {
						// The lock is on the shared list, but addRemoveTimeForOrder only posts a
						// delayed task, so the removal itself later runs outside this lock.
						synchronized (CustomApp.ordersFor3Minutes) {
							addRemoveTimeForOrder(addOrder);
						}
					}
				}
			}
		}

	}

	/**
	 * 3分钟列表中的订单广播接收器(添加订单)
	 */
	public class OrdersAddFor3MinutesReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.ralsaria.bndz.activity.listen.3minutes_orders_add")) {
				Order addOrder = (Order) intent.getSerializableExtra("new_order");
				// Mode 1 never adds to a list here: the order is either forwarded to
				// GrabOrderSlideActivity or given to CustomApp.newDeleteOrderFor3 after an add
				// event without an order.
				if (CustomApp.MODE == 1) {
					if (((Activity)App.getmCurrentActivity().get()).getLocalClassName().contains("GrabOrderSlideActivity")) {
						MessageBean messageBean = new MessageBean("com.ralsaria.bndz.activity.listen.3minutes_orders_add");
						messageBean.setNewOrder(addOrder);
						EventBus.getDefault().post(messageBean);
					} else {
						MessageBean messageBean = new MessageBean("com.ralsaria.bndz.activity.listen.3minutes_orders_add");
						EventBus.getDefault().post(messageBean);
						CustomApp.getInstance().newDeleteOrderFor3(addOrder);
					}
				} else {
					// Duplicates are matched by id only; a repeated broadcast for a listed order
					// neither adds it again nor schedules a second removal.
					boolean isExists = false;
					for (Order so : CustomApp.ordersFor3Minutes) {
						if (so.getId() == addOrder.getId()) {
							isExists = true;
							break;
						}
					}
					if (!isExists) {
						CustomApp.ordersFor3Minutes.add(addOrder);
						orderListAdapter.notifyDataSetChanged();
						addRemoveTimeForOrder(addOrder);// 定时移除订单
					}
				}
			}
		}

	}

	/**
	 * 3分钟列表中的订单广播接收器(立即删除)
	 */
	public class OrdersRemoveFor3MinutesNowReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.ralsaria.bndz.activity.listen.3minutes_orders_delete")) {
				Order delOrder = (Order) intent
						.getSerializableExtra("del_order");
				// The mode test is reversed here: mode 2 removes from the list view's data, and
				// every other mode takes the mode 1 path.
				if (CustomApp.MODE == 2) {
					deleteOrderForOrderList(delOrder);
				} else {
					if (((Activity)App.getmCurrentActivity().get()).getLocalClassName().contains("GrabOrderSlideActivity")) {
						MessageBean messageBean = new MessageBean("com.ralsaria.bndz.activity.listen.3minutes_orders_delete");
						messageBean.setDelOrder(delOrder);
						EventBus.getDefault().post(messageBean);
					} else {
						deleteOrderFor3Minutes(delOrder);
					}
				}
			}
		}

	}

	/**
	 * 从3分钟订单列表中删除指定订单
	 *
	 * @param order
	 *            - 要删除的订单
	 */
	private void deleteOrderFor3Minutes(Order order) {
		// Walks newOrdersFor3Minutes from the end and removes the first entry with the same id,
		// then stops, so at most one entry goes per call; an unknown id changes nothing.
		for (int i = CustomApp.newOrdersFor3Minutes.size() - 1; i >= 0; i--) {
			Order so = CustomApp.newOrdersFor3Minutes.get(i);
			if (so.getId() == order.getId()) {
				CustomApp.newOrdersFor3Minutes.remove(so);
				break;
			}
		}
	}

	/**
	 * 在订单失效前5秒，从订单列表中删除订单
	 *
	 * @param newOrder
	 *            - 要删除的订单
	 */
	private void addRemoveTimeForOrder(final Order newOrder) {
		CommonUtils.printLogToConsole(false, "延时删除三分钟订单列表中指定的订单：orderState:"
				+ newOrder.getState());
		// The default lifetime of 180 seconds is replaced by the configured value when it parses.
		// Removal is scheduled 5 seconds early: 180 gives 175000 ms, a configured 60 gives 55000
		// ms, and a value below 5 gives a negative delay, which Handler treats as 0.
		int invalidSeconds = 180;
		try {
			invalidSeconds = CommonUtils.string2int(App.configs.getOrder_invalid_second());
		} catch (Exception e) {
		}
		// The Handler binds to the calling thread's looper; both receivers that call this run on
		// the main thread, so the removal runs there too.
		Handler delayRemoveHandler = new Handler();
		Runnable delayRemoveTask = new Runnable() {
			@Override
			public void run() {
				deleteOrderForOrderList(newOrder);
			}
		};
		invalidSeconds -= 5;
		delayRemoveHandler.postDelayed(delayRemoveTask, invalidSeconds * 1000);
	}

	/**
	 * 给订单列表中状态改变的记录设置延时删除
	 *
	 * @param order
	 */
	public void removeStateChangedOrder(Order order) {
		// Every entry with a matching id takes the new state and gets its own removal task, so it
		// keeps that state for ORDER_GRABED_REMOVE_TIME seconds before it leaves the list.
		synchronized (CustomApp.ordersFor3Minutes) {
			for (Order order2 : CustomApp.ordersFor3Minutes) {
				if (order2.getId() == order.getId()) {
					order2.setState(order.getState());
					removeOrderDelay(order2, ORDER_GRABED_REMOVE_TIME);
				}
			}
		}
	}

	/**
	 * 延时删除一条已抢单记录
	 *
	 * @param order
	 *            - 要删除的订单
	 * @param delayTime
	 *            - 延时时间（秒）
	 */
	public void removeOrderDelay(final Order order, int delayTime) {
		Handler delayRemoveHandler = new Handler();
		Runnable delayRemoveTask = new Runnable() {
			@Override
			public void run() {
				deleteOrderForOrderList(order);
			}
		};
		// delayTime is in seconds: ORDER_GRABED_REMOVE_TIME of 5 becomes 5000 ms.
		delayRemoveHandler.postDelayed(delayRemoveTask, delayTime * 1000);
	}

	/**
	 * 从订单列表中删除指定订单
	 *
	 * @param orderToRemove
	 *            - 要删除的订单
	 */
	private void deleteOrderForOrderList(Order orderToRemove) {
		// Removes at most one entry with the id, searching from the end, and then always redraws;
		// it relies on orderListAdapter, which only initUI creates, in mode 2.
		for (int i = CustomApp.ordersFor3Minutes.size() - 1; i >= 0; i--) {
			Order order = CustomApp.ordersFor3Minutes.get(i);
			if (order.getId() == orderToRemove.getId()) {
				CustomApp.ordersFor3Minutes.remove(order);
				break;
			}
		}
		orderListAdapter.notifyDataSetChanged();
	}

	/**
	 * 3分钟列表中的订单广播接收器(5秒后跳转)
	 */
	public class OrderComp5ScecondsGoDesktopReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.ralsaria.bndz.activity.listen.5seconds_go_desktop")) {
				// Mode 2 launches the app with package com.yho.taxi after 5000 ms; every other
				// mode only forwards the event over EventBus.
				if (CustomApp.MODE == 2) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							doStartApplicationWithPackageName("com.yho.taxi", ctx);
						}
					}, 5000);
				} else {
					MessageBean messageBean = new MessageBean("com.ralsaria.bndz.activity.listen.5seconds_go_desktop");
					EventBus.getDefault().post(messageBean);
				}
			}
		}

	}

	/**
	 * 应用内广播接收器 根据订单状态变化(抢单、取消、作废)更新订单列表
	 */
	public class OrderStateChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取订单对象
			Order newOrder = null;
			// If the extra cannot be cast to Order the broadcast is logged and dropped; the inner
			// try protects the log line itself, which calls toString on the same extra.
			try {
				newOrder = (Order) intent.getSerializableExtra("new_order");
			} catch (Exception e) {
				try {
					logger.info("\n OrderStateChangedReceiver 解析order对象 为null "
							+ (intent.getSerializableExtra("new_order")).toString()
							+ " \n");
				} catch (Exception e2) {
					logger.info("\n OrderStateChangedReceiver 解析order对象 为null  \n");
				}
				return;
			}
			// Turning the order into JSON for the log can throw; the broadcast is then dropped as
			// well.
			try {
				logger.info("\n ****** \n订单状态改变："
						+ new Gson().toJson(newOrder) + "\n******");
			} catch (Exception e) {
				logger.info("\n OrderStateChangedReceiver 当前订单id：报错，打印gson信息："
						+ new Gson().toJson(newOrder) + "\n" + e.getMessage());
				return;
			}

			// 判断广播信息
			if (intent.getAction().equals(
					"com.ralsaria.bndz.action_order_is_grabed")) {
				CommonUtils.printLogToConsole("*****被抢订单信息：" + newOrder.getId());
				logger.info("\n订单状态改变 - 被抢\n******"+newOrder.getId());
			} else if (intent.getAction().equals(
					"com.ralsaria.bndz.action_order_is_cancellation")) {// 作废
				// A cancellation with id 0 or state 0 is ignored before any list is touched; grab
				// and cancel broadcasts skip this check.
				if (newOrder.getId() == 0 || newOrder.getState() == 0) {
					return;
				}
				logger.info("\n订单状态改变 - 作废 "+ new Gson().toJson(newOrder) + "\n******");
				CommonUtils.printLogToConsole("*****作废订单信息：" + newOrder.getId());
			} else if (intent.getAction().equals(
					"com.ralsaria.bndz.action_order_is_cancel")) {
				CommonUtils.printLogToConsole("*****取消订单信息：" + newOrder.getId());
				logger.info("\n订单状态改变 - 取消 "+ new Gson().toJson(newOrder) + "\n******");
			}
			// Mode 1 removal goes through the App instance, mode 2 marks the row and removes it
			// after ORDER_GRABED_REMOVE_TIME seconds, and any other mode leaves the lists
			// unchanged.
			if(CustomApp.MODE == 1){
				App.getInstance().newDeleteOrderForOrderList(newOrder);
			}else if(CustomApp.MODE == 2){
				removeStateChangedOrder(newOrder);
			}
		}
	}

	/**
	 * 应用内广播接收器 有新消息提醒
	 */
	public class NewAlertMessageReceiver extends BroadcastReceiver {

		/**
		 * 广播名
		 */
		public static final String ACTION_NEW_ALERT_MESSAGE = "com.ralsaria.bndz.activity.action_new_alert_message";

		@Override
		public void onReceive(Context context, Intent intent) {
			// 判断收到的广播是不是-有新消息
			if (intent.getAction().equals(ACTION_NEW_ALERT_MESSAGE)) {
				Notify nf = (Notify) intent.getSerializableExtra("notify");
			}
		}

	}

	/**
	 * Counts fetch attempts since the last success, for the log only; it resets to 0 once a reply
	 * fills the views and does not limit retries.
	 */
	int getDriverInfoTimes = 0;

	/**
	 * 获取司机接单数量
	 */
	private void getDriverInfoData() {
		getDriverInfoTimes++;
		logger.info("开始获取司机信息，接单情况、积分、在线时长(times:" + getDriverInfoTimes
				+ ")");
		String url = API.DRIVER_INFO_V2_URL;//获取司机信息接口
		Map<String, String> params = NetUtils.buildParams();
		// onBefore is empty, so the start-up fetch and every retry run without opening a progress
		// dialog.
		OkHttpClientManager.getInstance().postAsynBackString(url, params,
				new MyDataCallBack<String>() {
					@Override
					public void onBefore(Request request) {
					}

					@Override
					public void requestSuccess(String result) {
						logger.info("获取司机信息，接单情况、积分、在线时长 返回数据:"
								+ result);
						closeProgressDialog();
						try {
							JSONObject jsonObj = new JSONObject(result);
							// A reply without success, or with success=false, is turned into an
							// exception so the catch schedules a retry. The only exit without a
							// retry is a null driver, which sets grabOrderCountIsChanged so the
							// next onResume fetches again.
							if (!jsonObj.has("success")) {
								logger.info("返回数据没有success");
								throw new RuntimeException("返回数据没有success");
							}
							if (jsonObj.getBoolean("success")) {
								String d = jsonObj.getString("data");
								Gson gson = new Gson();
								Driver driver = gson.fromJson(d, Driver.class);
								if (driver == null) {
									CustomApp.grabOrderCountIsChanged = true;
									return;
								}
								String orderCountHistory = driver.getAll_total() + "";
								String orderCountToday = driver.getDay_total() + "";
								String score = driver.getScore() + "";
								// Online time is divided by 60 and cut to one decimal: 95 gives 95
								// / 60.0 * 10 = 15.83, cast to 15, then 15 / 10d = 1.5.
								String onlineTime = ((int) (driver
										.getToday_online_timelen() / 60.0 * 10) / 10d)
										+ "";
								// Cached in CustomApp so onResume can fill the views without a new
								// request.
								CustomApp.driverOrderCountHistory = orderCountHistory;
								CustomApp.driverOrderCountTodayTv = orderCountToday;
								CustomApp.driverScore = score;
								CustomApp.driverOnlineTime = onlineTime;
								orderCountHistoryTv.setText(orderCountHistory);
								orderCountTodayTv.setText(orderCountToday);
								if (TextUtils.equals(CustomApp.CID, "u0a169") || (TextUtils.equals(CustomApp.CID, "ud464"))) {
									scoreTv.setText( CustomApp.driverScore);
								} else {
									huidi.setText(huidichezhu);
								}
								onlineTimeTv.setText(onlineTime);
								logger.info("获取司机信息，接单情况、积分、在线时长 信息成功更新到页面");
								getDriverInfoTimes = 0;
							} else {
								String msg = jsonObj.getString("message");
								Toast.makeText(ctx, msg, Toast.LENGTH_SHORT)
										.show();
								logger.info("获取司机信息，接单情况、积分、在线时长 返回数据success=false，msg信息："
										+ msg);
								throw new RuntimeException("返回数据success=false");
							}
						} catch (Exception e) {
							logger.info("获取司机信息，接单情况、积分、在线时长 出错："
									+ e.getMessage());
							e.printStackTrace();

							delay2GetDriverInfo();
						}
					}

					@Override
					public void requestFailure(Request request, IOException e) {
						e.printStackTrace();
						showDialogToClose(getString(R.string.service_err));
						logger.info("获取司机信息，接单情况、积分、在线时长 出错："
								+ e.getMessage());
						delay2GetDriverInfo();
					}

					@Override
					public void onAfter() {
						closeProgressDialog();
					}
				});
	}

	/**
	 * 延时获取司机信息
	 */
	private void delay2GetDriverInfo() {
		logger.info("计时2秒后，重新获取司机在线信息");
		// Waits 2 seconds on a new thread and calls getDriverInfoData from that thread unless the
		// activity is finishing; retries go on in this way until one succeeds or the activity
		// finishes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!isFinishing()) {
					logger.info("开始重新获取司机在线信息");
					getDriverInfoData();
				} else {
					logger.info("页面关闭，取消 重新获取司机在线信息");
				}
			}
		}).start();
	}

	/**
	 * 获取司机接单统计
	 */
	private void getOrderCountData() {
		// On success the data becomes a Driver for showOrderCountInfo. On success=false,
		// checkLoginTimeout handles a session timeout and stops; otherwise the message is toasted.
		String url = API.INFO_COUNT_URL;
		Map<String, String> params = NetUtils.buildParams();
		OkHttpClientManager.getInstance().postAsynBackString(url, params,
				new MyDataCallBack<String>() {
					@Override
					public void onBefore(Request request) {
						showProgressDialog();
					}

					@Override
					public void requestSuccess(String result) {
						CommonUtils.printLogToConsole(true, "接单账户：" + result);
						closeProgressDialog();
						try {
							JSONObject jsonObj = new JSONObject(result);
							if (jsonObj.has("success")) {
								if (jsonObj.getBoolean("success")) {
									String d = jsonObj.getString("data");
									Gson gson = new Gson();
									Driver driver = gson.fromJson(d,
											Driver.class);
									showOrderCountInfo(driver);
								} else {
									String message = jsonObj
											.getString("message");
									if (checkLoginTimeout(message,
											"MoreAccountActivity")) {
										return;
									}
									Toast.makeText(ctx,
											jsonObj.getString("message"),
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void requestFailure(Request request, IOException e) {
						e.printStackTrace();
						showDialogToClose(getString(R.string.service_err));
					}

					@Override
					public void onAfter() {
						closeProgressDialog();
					}
				});
	}

	protected void showOrderCountInfo(Driver driver) {
		// Each account is grouped by the tens digit of its type: 1x adds to the phone count, 2x to
		// wx, 5x to app, and any other type is skipped. For example types 11 (count 3), 12 (count
		// 2) and 25 (count 4) give phone 5, wx 4, app 0.
		List<Driver.Account> ca = driver.getCurrent_month_count();
		int ccc = 0;
		int wwc = 0;
		int aac = 0;
		int pcc = 0;
		int wwp = 0;
		int aap = 0;
		if (ca != null) {
			for (Driver.Account account : ca) {
				if (account.getType() / 10 == 1) {
					ccc += account.getCount();
				} else if (account.getType() / 10 == 2) {
					wwc += account.getCount();
				} else if (account.getType() / 10 == 5) {
					aac += account.getCount();
				}
			}
		}
		// The previous month uses the same grouping; a null list leaves all three of its counters
		// at 0.
		List<Driver.Account> pa = driver.getPre_month_count();
		if (pa != null) {
			for (Driver.Account account : pa) {
				if (account.getType() / 10 == 1) {
					pcc += account.getCount();
				} else if (account.getType() / 10 == 2) {
					wwp += account.getCount();
				} else if (account.getType() / 10 == 5) {
					aap += account.getCount();
				}
			}
		}
		// Totals add only the three grouped kinds, so skipped types never appear: the example
		// above gives a total of 9.
		int pt = pcc + wwp + aap;
		int ct = ccc + wwc + aac;
		meStatisticsCrtPhoneCount.setText(ccc + "");
		meStatisticsCrtWxCount.setText(wwc + "");
		meStatisticsCrtAppCount.setText(aac + "");
		meStatisticsCrtTotalCount.setText(ct + "");
		meStatisticsPrePhoneCount.setText(pcc + "");
		meStatisticsPreWxCount.setText(wwp + "");
		meStatisticsPreAppCount.setText(aap + "");
		meStatisticsPreTotalCount.setText(pt + "");
	}

	/**
	 * 根据包名打开第三方应用
	 *
	 * @param packagename
	 * @param ctx
	 */
	@Override
	public void doStartApplicationWithPackageName(String packagename, Context ctx) {
		// 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
		PackageInfo packageinfo = null;
		try {
			// For a package that is not installed getPackageInfo throws; packageinfo stays null
			// and the method returns without launching anything.
			packageinfo = ctx.getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageinfo == null) {
			return;
		}

		// 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		// Launcher activities of that package are queried, and the first match is started with an
		// explicit component.
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageinfo.packageName);

		// 通过getPackageManager()的queryIntentActivities方法遍历
		List<ResolveInfo> resolveinfoList = ctx.getPackageManager()
				.queryIntentActivities(resolveIntent, 0);

		ResolveInfo resolveinfo = resolveinfoList.iterator().next();
		if (resolveinfo != null) {
			// packagename = 参数packname
			String packageName = resolveinfo.activityInfo.packageName;
			// 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
			String className = resolveinfo.activityInfo.name;
			// LAUNCHER Intent
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// FLAG_ACTIVITY_NEW_TASK lets the launch work from any Context passed in, including
			// non-activity ones, and starts the other app in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 设置ComponentName参数1:packagename参数2:MainActivity路径
			ComponentName cn = new ComponentName(packageName, className);
			intent.setComponent(cn);
			ctx.startActivity(intent);
		}
	}
}
