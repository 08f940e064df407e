/*
 * A recharge screen that lets the user pick one of six fixed amounts, asks for confirmation, posts
 * a recharge order to the server, and turns the returned payment fields into a WeChat payment
 * request. Each amount tile carries its index into moneys as a view tag. Selecting a tile copies
 * that index onto the submit button's tag, which the submit handler reads back. The server's order
 * fields are stored in the activity's string fields, and pay() reads them to build the request.
 * When WeChat returns to this activity, onNewIntent hands the intent to the SDK, sets result 1 and
 * closes the screen.
 */
package com.ralsaria.bncx.wxapi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsaria.bncx.API;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.activity.BaseActivity;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IWXAPIEventHandler lets api.handleIntent dispatch WeChat requests and responses to
 * onReq and onResp below.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * Set in registerToWX. pay() and onNewIntent call it, so registerToWX must have run during
	 * onCreate first.
	 */
	private IWXAPI api;

	private Button payBtn;

	private Button regBtn;

	/**
	 * moneyBtns, moneyTvs, moneySubTvs and moneys are parallel arrays, all indexed 0 to 5 by the
	 * same tile tag.
	 */
	private int[] moneyBtns = { R.id.act_recharge_1_ll, R.id.act_recharge_2_ll, R.id.act_recharge_3_ll, R.id.act_recharge_4_ll, R.id.act_recharge_5_ll, R.id.act_recharge_6_ll };

	private int[] moneyTvs = { R.id.act_recharge_1, R.id.act_recharge_2, R.id.act_recharge_3, R.id.act_recharge_4, R.id.act_recharge_5, R.id.act_recharge_6 };

	private int[] moneySubTvs = { R.id.act_recharge_1_sub, R.id.act_recharge_2_sub, R.id.act_recharge_3_sub, R.id.act_recharge_4_sub, R.id.act_recharge_5_sub, R.id.act_recharge_6_sub };

	private double[] moneys = new double[6];

	private TextView balanceTv = null;

	private LinearLayout money1Btn = null;
	private LinearLayout money2Btn = null;
	private LinearLayout money3Btn = null;
	private LinearLayout money4Btn = null;
	private LinearLayout money5Btn = null;
	private LinearLayout money6Btn = null;

	private String app_id = "";
	// 以下变量保存服务器返回的支付参数
	private String package_ = "";
	/**
	 * Starts as the configured app ID used to register with WeChat. Each successful order response
	 * then overwrites it with the server's appid before pay() runs.
	 */
	private String appid = "";
	private String sign = "";
	private String partnerid = "";
	private String prepayid = "";
	private String noncestr = "";
	private String timestamp = "";

	private Button submitBtn = null;

	private EditText et = null;

	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entry);
		addAct(this);
		setTitle("充值");

		// The tiers depend on CustomApp.CID: this value selects the larger set (50 to 1000), and
		// any other value gets 10 to 500.
		if("u0e130".equals(CustomApp.CID)) {
			moneys[0] = 50.0;
			moneys[1] = 100.0;
			moneys[2] = 200.0;
			moneys[3] = 300.0;
			moneys[4] = 500.0;
			moneys[5] = 1000.0;
		} else {
			moneys[0] = 10.0;
			moneys[1] = 20.0;
			moneys[2] = 50.0;
			moneys[3] = 100.0;
			moneys[4] = 200.0;
			moneys[5] = 500.0;
		}

		// Must be assigned before registerToWX, because registerApp is called with this value.
		appid = sysConfig.getWx_app_appid();

		initUI();

		String balance = getIntent().getStringExtra("balance");

		balanceTv.setText(getString(R.string.entry) + balance + getString(R.string.entry_yuan));

		submitBtn = (Button) this.findViewById(R.id.act_recharge_submit_btn);
		// Stays disabled until registerToWX has confirmed that the installed WeChat supports
		// payment.
		submitBtn.setEnabled(false);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The tag is the index set by setSubmitBtnText. For example, after tapping the
				// third tile with the default tiers, the tag is 2 and the price is moneys[2] =
				// 50.0.
				final double price = moneys[((Integer) v.getTag()).intValue()];

				new AlertDialog.Builder(ctx).setCancelable(false).setMessage(getString(R.string.entry_c_chongzhijine) + price + getString(R.string.entry_yuan)).setPositiveButton(getString(R.string.entry_c_confirmrecharge), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The order is created only from the confirm button. The negative button
						// has no listener, so it only closes the dialog.
						createRechargeOrder(price);
					}
				}).setNegativeButton(getString(R.string.OrderDetailsActivity_),null).show();
			}
		});
		// Order matters here: registerToWX toggles submitBtn, so it must come after submitBtn is
		// found, and initMoneys tags the tiles that initUI looked up.
		registerToWX();
		initMoneys();
	}

	/**
	 * Finds the balance label and the six tile layouts and gives all of them the same click
	 * listener.
	 */
	private void initUI() {

		balanceTv = (TextView) this.findViewById(R.id.act_recharge_balance);

		money1Btn = (LinearLayout) this.findViewById(moneyBtns[0]);
		money2Btn = (LinearLayout) this.findViewById(moneyBtns[1]);
		money3Btn = (LinearLayout) this.findViewById(moneyBtns[2]);
		money4Btn = (LinearLayout) this.findViewById(moneyBtns[3]);
		money5Btn = (LinearLayout) this.findViewById(moneyBtns[4]);
		money6Btn = (LinearLayout) this.findViewById(moneyBtns[5]);

		money1Btn.setOnClickListener(onBtnClickListener);
		money2Btn.setOnClickListener(onBtnClickListener);
		money3Btn.setOnClickListener(onBtnClickListener);
		money4Btn.setOnClickListener(onBtnClickListener);
		money5Btn.setOnClickListener(onBtnClickListener);
		money6Btn.setOnClickListener(onBtnClickListener);
	}

	public void registerToWX() {
		// 将该app注册到微信
		api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp(appid);

		// Passes the launching intent to the SDK, so any WeChat result it carries reaches onReq or
		// onResp.
		api.handleIntent(getIntent(), this);

		// 微信版本需支持支付
		boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;

		if (isPaySupported) {
			submitBtn.setEnabled(true);
		} else {
			Toast.makeText(this, "未安装微信APP", 0).show();
			submitBtn.setEnabled(false);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so later getIntent() calls return this one rather than the
		// original launch intent.
		setIntent(intent);

		this.closeProgressDialog();
		api.handleIntent(intent, this);
		// The extra is read but its value is discarded. The activity always sets result 1 and
		// finishes, whatever the payment outcome.
		intent.getIntExtra("pay_result", -1);
		this.setResult(1);
		this.finish();
	}

	@Override
	public void onReq(BaseReq baseReq) {
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp response) {
		// Maps errCode to a short toast: OK, user cancel and auth denied each get their own text,
		// and every other code falls to the default. The auth code is shown only when the response
		// type is SendAuth.
		String result = "";

		Toast.makeText(this, "onResp openid = " + response.openId, Toast.LENGTH_SHORT).show();
		if (response.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			Toast.makeText(this, "code = " + ((SendAuth.Resp) response).code, Toast.LENGTH_SHORT).show();
		}

		switch (response.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "发送成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "发送取消";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "发送被拒绝";
			break;
		default:
			result = "发送返回";
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

	/**
	 * Posts the chosen amount with method "wx". The double is turned into text by concatenation,
	 * so 50.0 is sent as "50.0".
	 */
	private void createRechargeOrder(double price) {
		String url = API.RECHARGE_URL;
		Map<String,String> params = NetUtils.buildParams();
		params.put("amount", price+"");
		params.put("method", "wx");
		
		OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
			
			@Override
			public void onBefore(Request request) {
				showProgressDialog("正在创建订单");
			}
			
			@Override
			public void requestSuccess(String json) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(json);
					// If the response has no "success" key, nothing happens and no message is
					// shown.
					if (obj.has("success")) {
						if (obj.getBoolean("success")) {
							// The "data" value is read as text and parsed as its own JSON object.
							JSONObject payOrder = new JSONObject(obj.getString("data"));
							
							// If any of these keys is missing, getString throws JSONException,
							// which is caught below, and pay() is not called.
							package_ = payOrder.getString("package");
							appid = payOrder.getString("appid");
							sign = payOrder.getString("sign");
							partnerid = payOrder.getString("partnerid");
							prepayid = payOrder.getString("prepayid");
							noncestr = payOrder.getString("noncestr");
							timestamp = payOrder.getString("timestamp");
							// pay() reads the fields just assigned, so it must run after all seven
							// are set.
							pay();
						} else {
							obj.getString("message");
							Toast.makeText(ctx, obj.getString("message"), 0).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(Request request, IOException exception) {
				exception.printStackTrace();
				WXEntryActivity.this.showDialogFromBase("服务器异常，请稍候重试(recharge)", false);
			}

			@Override
			public void onAfter() {
				// Closes the dialog opened in onBefore. The HTTP callbacks are expected to call it
				// after both success and failure.
				closeProgressDialog();
            }
		});
	}

	/**
	 * Reads the typed amount from et. An empty text, a value that parses to exactly 0 (such as
	 * "0.00"), or text that does not parse each shows a toast, re-enables submit and returns
	 * before any request is sent.
	 */
	private void recharge() {
		String price = et.getText().toString();

		if (price.equals("")) {
			Toast.makeText(ctx, "请输入充值金额", 0).show();
			submitBtn.setEnabled(true);
			return;
		}

		double dPrice = 0;
		try {
			dPrice = Double.parseDouble(price);
			if (dPrice == 0) {
				Toast.makeText(ctx, "请输入正确的充值金额", 0).show();
				submitBtn.setEnabled(true);
				return;
			}

		} catch (Exception e) {
			Toast.makeText(ctx, "输入金额有误", 0).show();
			submitBtn.setEnabled(true);
			return;
		}

		String url = API.RECHARGE_URL;
		Map<String,String> params = NetUtils.buildParams();
		params.put("amount", dPrice+"");
		params.put("method", "wx");
		
		// Same request and response handling as createRechargeOrder, but the progress dialog is
		// shown without a message.
		OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
			
			@Override
			public void onBefore(Request request) {
				showProgressDialog();
			}

			@Override
			public void requestSuccess(String json) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(json);
					if (obj.has("success")) {
						if (obj.getBoolean("success")) {
							JSONObject payOrder = new JSONObject(obj.getString("data"));

							package_ = payOrder.getString("package");
							appid = payOrder.getString("appid");
							sign = payOrder.getString("sign");
							partnerid = payOrder.getString("partnerid");
							prepayid = payOrder.getString("prepayid");
							noncestr = payOrder.getString("noncestr");
							timestamp = payOrder.getString("timestamp");
							pay();
						} else {
							obj.getString("message");
							Toast.makeText(ctx, obj.getString("message"), 0).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(Request request, IOException exception) {
				exception.printStackTrace();
				WXEntryActivity.this.showDialogFromBase("服务器异常，请稍候重试(recharge)", false);
			}

			@Override
			public void onAfter() {
				closeProgressDialog();
            }
		});
	}

	/**
	 * Copies the stored order fields into a PayReq and sends it to WeChat. The signature is the
	 * one the server returned. The outcome comes back later through onNewIntent and onResp, and
	 * any exception while building or sending is logged and shown as a toast.
	 */
	private void pay() {

		try {
			PayReq req = new PayReq();
			req.appId = appid;
			req.partnerId = partnerid;
			req.prepayId = prepayid;
			req.nonceStr = noncestr;
			req.timeStamp = timestamp;
			req.packageValue = package_;

			SortedMap<String, String> signParams = new TreeMap<String, String>();
			signParams.put("appid", req.appId);
			signParams.put("partnerid", req.partnerId);
			signParams.put("noncestr", req.nonceStr);
			signParams.put("prepayid", req.prepayId);
			signParams.put("package", req.packageValue);
			signParams.put("timestamp", req.timeStamp);
			// 使用服务器返回的签名
			req.sign = sign;
			// Assumes api was set in registerToWX.
			api.sendReq(req);
		} catch (Exception e) {
			Log.e("PAY_GET", "异常：" + e.getMessage());
			Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void setEt(EditText et) {
		et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// Typing "." into an empty field inserts "0." instead. Once the field holds a point, its
		// text from the point onward is measured, and a length of 3 (such as ".34" in "12.34")
		// makes the filter return "", which rejects the edit.
		et.setFilters(new InputFilter[] { new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (source.equals(".") && dest.toString().length() == 0) {
					return "0.";
				}
				// 最多保留两位小数
				if (dest.toString().contains(".")) {
					int index = dest.toString().indexOf(".");
					int mlength = dest.toString().substring(index).length();
					// The check looks at the whole field, not the cursor position, so once two
					// decimals exist, any further character is refused, including digits before
					// the point. Returning null keeps the input unchanged.
					if (mlength == 3) {
						return "";
					}
				}
				return null;
			}
		} });
	}

	private View.OnClickListener onBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag must be the Integer index set in initMoneys. It drives both the highlight
			// and the submit button's amount and tag.
			changeMoneyLayoutStyle((Integer) v.getTag());
			setSubmitBtnText((Integer) v.getTag());
		}
	};
	
	/**
	 * Also stores the index as the submit button's tag, which the submit click uses to look up the
	 * price in moneys.
	 */
	protected void setSubmitBtnText(Integer i) {
		String btnText = getString(R.string.entry_lijichongzhi)+
				"（"+getString(R.string.entry_daozhang)+moneys[i]+getString(R.string.entry_yuan)+"）";
		submitBtn.setText(btnText);
		submitBtn.setTag(i);
	}
	
	/**
	 * Tags the tiles 0 to 5, fills each label from moneys, and hides the bonus labels, which
	 * always show 0. It then preselects index 0 for the submit button. The tile highlight itself
	 * is not changed here.
	 */
	private void initMoneys() {
		money1Btn.setTag(Integer.valueOf(0));
		money2Btn.setTag(Integer.valueOf(1));
		money3Btn.setTag(Integer.valueOf(2));
		money4Btn.setTag(Integer.valueOf(3));
		money5Btn.setTag(Integer.valueOf(4));
		money6Btn.setTag(Integer.valueOf(5));

		for (int i = 0; i < 6; i++) {
			setViewText(moneyTvs[i], moneys[i] + getString(R.string.entry_yuan));
			setViewText(moneySubTvs[i], "赠送："+0+getString(R.string.entry_yuan));
			this.setViewVisibility(moneySubTvs[i], View.GONE);
		}
		setSubmitBtnText(0);
	}

	/**
	 * Resets all six tiles to the gray style, then highlights the tile at click. click must be
	 * between 0 and 5, or the array access throws.
	 */
	protected void changeMoneyLayoutStyle(int click) {
		for (int i = 0; i < 6; i++) {
			this.setViewBackground(moneyBtns[i], R.drawable.border_bg_gray);
			this.setViewTextColor(moneyTvs[i], "#000000");
			this.setViewTextColor(moneySubTvs[i], "#bebebe");
		}
		
		this.setViewBackground(moneyBtns[click], R.drawable.btn_orange_xml_new);
		this.setViewTextColor(moneyTvs[click], "#ffffff");
		this.setViewTextColor(moneySubTvs[click], "#ffffff");
	}
	
	/**
	 * Assumes viewId names a TextView in the current layout, or the cast or the call fails.
	 */
	private void setViewText(int viewId,String text){
		TextView btn = (TextView)findViewById(viewId);
		btn.setText(text);
	}
	
	private void setViewTextColor(int viewId,String color){
		TextView btn = (TextView)findViewById(viewId);
		btn.setTextColor(Color.parseColor(color));
	}
	
	/**
	 * Used to hide the bonus labels. The view must exist in the current layout.
	 */
	private void setViewVisibility(int viewId,int visibility){
		View btn = findViewById(viewId);
		btn.setVisibility(visibility);
	}
	
	private void setViewBackground(int viewId,int resid){
		View btn = findViewById(viewId);
		btn.setBackgroundResource(resid);
	}

}
