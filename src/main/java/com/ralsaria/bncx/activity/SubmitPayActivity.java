/*
 * Settles payment for one order: shows its fare, lets the user pick online or cash payment and
 * submits the result. On the submit button the order is first fetched again from the server. If it
 * is already paid, the screen only confirms and closes. Otherwise the user confirms the chosen pay
 * type, and the code then either posts the rounded amount (online) or completes the order (cash).
 * A receiver registered in onCreate and removed in onDestroy closes the screen when a matching
 * paid-result broadcast arrives. Every closing path sets the same two CustomApp flags, broadcasts
 * the finish intent and calls doPostGoDesktop before finish.
 */
package com.ralsaria.bncx.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.ralsaria.bncx.API;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.MessageBean;
import com.ralsaria.bncx.entity.Order;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitPayActivity extends BaseActivity {

	/**
	 * Taken from the "orderId" extra. It is sent as "id" in every request here, and the receiver
	 * compares it with the broadcast id as a string.
	 */
	private String orderId = "";
	private int action = 3;

	/**
	 * Fare passed in by the caller. It is only used to prefill the amount field; what is submitted
	 * is whatever that field holds.
	 */
	private double totalPrice = 0.00;
	private int orderType = 0;
	private int orderCategory = 0;
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy, so it lives exactly as long
	 * as the screen.
	 */
	private PayResultReceiver receiver = null;

	private TextView orderTypeTv = null;
	private EditText costEt = null;
	private RelativeLayout payForOnline = null;
	private TextView tvWxPay = null;
	private ImageView payForOnlineCb = null;
	private RelativeLayout payForMoney = null;
	private ImageView payForMoneyCb = null;
	private Button submitBtn = null;

	/**
	 * Starts true. It becomes false when online payment is disabled by config or the cash row is
	 * tapped. checkOrder reads it to word the confirm dialog and to choose between pay and
	 * finishOrder.
	 */
	private boolean payTypeIsOnline = true;

	private TextView yuanTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_submit_pay);
		addAct(this);

		setTitle(getString(R.string.SubmitPayActivity_chefeishouqu));

		orderTypeTv = (TextView) findViewById(R.id.act_submit_pay_type_tv);
		costEt = (EditText) findViewById(R.id.act_submit_pay_price_et);
		submitBtn = (Button) findViewById(R.id.act_submit_pay_over_btn);
		tvWxPay = (TextView) findViewById(R.id.tv_wx_pay);

		payForOnline = (RelativeLayout) findViewById(R.id.act_submit_pay_online);
		payForMoney = (RelativeLayout) findViewById(R.id.act_submit_pay_money);

		payForOnlineCb = (ImageView) findViewById(R.id.act_submit_pay_online_cb);
		payForMoneyCb = (ImageView) findViewById(R.id.act_submit_pay_money_cb);

		yuanTv = (TextView) findViewById(R.id.l3);

		if(TextUtils.equals("ud464","d10003")){
			yuanTv.setText(R.string.act_submit_pay_yuan_lao);
		}else{
			yuanTv.setText(R.string.act_submit_pay_yuan);
		}

		//在线支付处加入"首单优惠"字样
		if(TextUtils.equals("ud464","197")){
			tvWxPay.setText(Html.fromHtml("在线支付<font color='#FF0000'>(首单优惠)</font>"));
		}

		// Numeric extras fall back to 0 when the caller leaves them out.
		orderId = getIntent().getStringExtra("orderId");
		totalPrice = getIntent().getDoubleExtra("price", 0.00);
		orderType = getIntent().getIntExtra("type", 0);
		orderCategory = getIntent().getIntExtra("category", 0);

		// Shows the double as Java prints it, so 25.5 becomes "25.5" and the default 0.00 becomes
		// "0.0".
		costEt.setText("" + totalPrice);
		orderTypeTv.setText(AppUtils.getType(orderType));

		// Only the exact value "1" hides the online row and forces cash. Any other value, null
		// included, leaves online selectable and selected.
		String disable = CustomApp.getInstance().getConfigs().getWx_paymeny_disable();
		if (TextUtils.equals(disable, "1")) {
			payForOnline.setVisibility(View.GONE);
			payTypeIsOnline = false;
		} else {
			payForOnline.setVisibility(View.VISIBLE);
			payForOnline.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					payTypeIsOnline = true;
					payForOnlineCb.setImageResource(R.mipmap.check_on);
					payForMoneyCb.setImageResource(R.mipmap.check_off);
				}
			});
		}

		// When amount changes are not allowed, the field cannot take focus, so the prefilled fare
		// is the amount that gets checked and submitted.
		if (!CustomApp.BILLING_AMOUNT_MODIFY) {
			costEt.setFocusable(false);
			costEt.setFocusableInTouchMode(false);
		}
		payForMoney.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payTypeIsOnline = false;
				payForOnlineCb.setImageResource(R.mipmap.check_off);
				payForMoneyCb.setImageResource(R.mipmap.check_on);
			}
		});

		// Submitting never pays directly; it always re-reads the order state first through
		// checkOrder.
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkOrder(orderId);
			}
		});

		// Not exported, so the paid-result broadcast is only accepted from within this app.
		receiver = new PayResultReceiver();
		IntentFilter filter = new IntentFilter(PayResultReceiver.ACTION_PAY_RESULT);
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Reads the amount field and rounds it to two decimals. Empty or unparsable text shows the
	 * enter-amount toast, anything below one cent shows the minimum-amount toast, and only a valid
	 * amount is passed to pay.
	 */
	private void checkInputToPay() {
		String moneyStr = costEt.getText().toString();
		if (!moneyStr.equals("")) {
			// 金额四舍五入保留2位小数
			float money;
			try {
				// Rounds by scaling to cents. For example, "12.346" gives 1234.6, rounds to 1235
				// and becomes 12.35, while "0.004" gives 0.4, rounds to 0 and is then rejected
				// below.
				money = Math.round(Float.parseFloat(moneyStr) * 100f) / 100f;
			} catch (NumberFormatException e) {
				Toast.makeText(ctx, getString(R.string.SubmitPayActivity_qingshurujine), Toast.LENGTH_SHORT).show();
				return;
			}
			if (money < 0.01f) {
				Toast.makeText(ctx, getString(R.string.SubmitPayActivity_jinezuidiweiyifen), Toast.LENGTH_SHORT).show();
			} else {
				// The float is sent as text, so 12.35 goes out as "12.35".
				pay(orderId, "" + money);
			}

		} else {
			Toast.makeText(ctx, getString(R.string.SubmitPayActivity_qingshurujine), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fetches the order by id and branches on its payment state. A response without a "success"
	 * key, or one that fails to parse, does nothing beyond closing the progress dialog.
	 */
	private void checkOrder(String id) {
		String url = API.ORDER_GET_INFO_BY_ID_URL;
		Map<String, String> params = NetUtils.buildParams();
		params.put("id", id);
		OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {

			@Override
			public void onBefore(Request request) {
				showProgressDialog();
			}

			@Override
			public void requestSuccess(String result) {
				CommonUtils.printLogToConsole("根据订单id，获取订单信息：" + result);
				closeProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					System.out.println(result);
					if (jsonObject.has("success")) {
						// Built from the selection at response time, so it matches the option that
						// confirming will act on.
						String stateStr = payTypeIsOnline ? getString(R.string.SubmitPayActivity_zaixianzhifu) : getString(R.string.SubmitPayActivity_xianjinzhifu);

						if (jsonObject.getBoolean("success")) {
							Order order = new Gson().fromJson(jsonObject.getString("data"), Order.class);
							// A payment state of 1 means no amount is sent. Confirming only resets
							// the flags, broadcasts finish, calls doPostGoDesktop and closes.
							if (order.getPayment_state() == 1) {
								new AlertDialog.Builder(ctx).setMessage(getString(R.string.SubmitPayActivity_chengkeyiwanchengzhifu)).setPositiveButton(getString(R.string.SubmitPayActivity_queren), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										CustomApp.isEmptyCar = true;
										CustomApp.isCanListenOrder = true;
										sendBroadcast(new Intent("com.ralsaria.bncx.activity.FinishActivityReceiver.finish"));
										doPostGoDesktop();
										finish();
									}
								}).show();
							} else {
								new AlertDialog.Builder(ctx).setMessage(getString(R.string.SubmitPayActivity_querenchengke) + stateStr + "？").setPositiveButton(getString(R.string.SubmitPayActivity_queren), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Online leads to amount validation and pay; cash
										// completes the order at once through finishOrder.
										if (payTypeIsOnline) {
											checkInputToPay();
										} else {
											finishOrder();
										}
									}
								}).setNegativeButton(getString(R.string.SubmitPayActivity_quxiao), null).show();
							}
						} else {
							// A server refusal is shown as a dialog with the server's own message.
							new AlertDialog.Builder(ctx).setMessage(jsonObject.getString("message")).setPositiveButton(getString(R.string.SubmitPayActivity_queren), null).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(Request request, IOException e) {
				e.printStackTrace();
				Toast.makeText(ctx, getString(R.string.service_err), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onAfter() {
				closeProgressDialog();
			}
		});
	}

	/**
	 * Posts the order id and the rounded amount. On success it only shows a dialog and the screen
	 * stays open; closing then depends on the paid-result broadcast reaching PayResultReceiver.
	 */
	private void pay(String id, String price) {
		String url = API.ORDER_SUBMIT_PRICE_URL;
		Map<String, String> params = NetUtils.buildParams();
		params.put("id", id);
		params.put("price", price);
		OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
			@Override
			public void onBefore(Request request) {
				showProgressDialog();
			}

			@Override
			public void requestSuccess(String result) {
				CommonUtils.printLogToConsole("提交订单应交金额：" + result);
				closeProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("success")) {
						if (jsonObject.getBoolean("success")) {
							new AlertDialog.Builder(ctx).setMessage(getString(R.string.SubmitPayActivity_tijiaochenggong)).setPositiveButton(getString(R.string.SubmitPayActivity_queding), null).show();
						} else {
							Toast.makeText(ctx, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(Request request, IOException e) {
				e.printStackTrace();
				Toast.makeText(ctx, getString(R.string.service_err), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onAfter() {
				closeProgressDialog();
			}
		});
	}

	/**
	 * 完成订单
	 */
	protected void finishOrder() {
		// Completes the order, sending the current latitude and longitude as strings alongside the
		// id.
		String url = API.ORDER_COMPLETE_URL;
		Map<String, String> map = NetUtils.buildParams();
		map.put("id", orderId);
		map.put("lat", CustomApp.LOCATION_LATITUDE + "");
		map.put("lon", CustomApp.LOCATION_LONGITUDE + "");
		submitRequest(url, map, getString(R.string.SubmitPayActivity_dingdanyiwancheng));
	}

	/**
	 * 提交请求到服务器
	 * 
	 * @param url
	 *            URL
	 * @param params
	 *            参数
	 * @param msg
	 *            成功后提示的消息
	 */
	private void submitRequest(String url, Map<String, String> params, final String msg) {
		// Shows no progress dialog before the request. On a successful response it resets the
		// flags, shows msg, broadcasts finish, posts "close_order_detail" on EventBus and closes.
		// A refusal shows the server message and leaves the screen open.
		OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
			@Override
			public void onBefore(Request request) {
			}

			@Override
			public void requestSuccess(String result) {

				CommonUtils.printLogToConsole("OrderDetailsActivity结束订单：" + result);

				closeProgressDialog();
				try {
					JSONObject object = new JSONObject(result);
					if (object.has("success")) {
						if (object.getBoolean("success")) {
							CustomApp.isEmptyCar = true;
							CustomApp.isCanListenOrder = true;

							Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
							sendBroadcast(new Intent("com.ralsaria.bncx.activity.FinishActivityReceiver.finish"));

							MessageBean messageBean = new MessageBean("close_order_detail");
							EventBus.getDefault().post(messageBean);
							CommonUtils.printLogToConsole("OrderDetailsActivity" + "sendBroadcast");
							logger.info("OrderDetailsActivity" + "sendBroadcast");
							doPostGoDesktop();
							finish();
						} else {
							Toast.makeText(ctx, object.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(Request request, IOException e) {
				e.printStackTrace();
				Toast.makeText(ctx, getString(R.string.service_err), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onAfter() {
				closeProgressDialog();
			}
		});
	}

	/**
	 * Closes the screen only when the paid-result broadcast names this order with state 1. Other
	 * orders and other states are ignored.
	 */
	public class PayResultReceiver extends BroadcastReceiver {

		public static final String ACTION_PAY_RESULT = "com.ralsaria.bncx.activity.SubmitPayActivity.Pay_Result";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_PAY_RESULT)) {
				int id = intent.getIntExtra("id", 0);
				int state = intent.getIntExtra("state", 0);

				// The id arrives as an int extra (0 if absent), so it is turned into a string to
				// compare with orderId.
				if (orderId.equals(String.valueOf(id)) && state == 1) {
					CustomApp.isEmptyCar = true;
					CustomApp.isCanListenOrder = true;

					sendBroadcast(new Intent("com.ralsaria.bncx.activity.FinishActivityReceiver.finish"));
					doPostGoDesktop();
					finish();
				}
			}
		}

	}
	private void doPostGoDesktop() {
		// The go-to-desktop broadcast is only sent when the app's CID matches this one value.
		if ("u5c97".equals(CustomApp.CID)) {
			sendBroadcast(new Intent("com.ralsaria.bndz.activity.listen.5seconds_go_desktop"));
		}
	}

	@Override
	protected void onDestroy() {
		// Must pair with the registration in onCreate; without it the receiver would outlive the
		// activity.
		this.unregisterReceiver(receiver);
		removeAct(this);
		super.onDestroy();
	}

}
