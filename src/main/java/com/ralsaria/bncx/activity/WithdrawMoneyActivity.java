/*
 * Shows the driver's balance, fetched from the server, and lets the driver request a withdrawal of
 * a typed amount. getBaseInfo runs on creation and fills the driver field. validateInput refuses
 * to continue until that field is set, then checks the amount against the rounded balance and a
 * minimum of 1 before withdrawMoney posts it. A successful withdrawal shows the server's message
 * and then finishes with result code 1. A history button opens the withdrawal list screen.
 */
package com.ralsaria.bncx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralsaria.bncx.API;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.Driver;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawMoneyActivity extends BaseActivity {

	private TextView balanceTv = null;
	private EditText withdrawMoneyEt = null;
	private Button withdrawMoneyBtn = null;
	private Button historyBtn = null;
	
	/**
	 * Stays null until getBaseInfo succeeds. Until then validateInput returns false without any
	 * dialog, so tapping the button does nothing.
	 */
	private Driver driver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_withdraw_money);
		addAct(this);

		setTitle(getString(R.string.WithdrawMoneyActivity_zhanghu));

		balanceTv = (TextView) findViewById(R.id.act_withdraw_money_balance);
		withdrawMoneyEt = (EditText) findViewById(R.id.act_withdraw_money_et);
		withdrawMoneyBtn = (Button) findViewById(R.id.act_withdraw_money_btn);
		historyBtn = (Button) findViewById(R.id.act_withdraw_money_history_btn);
		withdrawMoneyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!validateInput()){
					return;
				}			
				// The trimmed text is sent as typed rather than as the parsed double, so "12.50"
				// reaches the server as "12.50".
				withdrawMoney(withdrawMoneyEt.getText().toString().trim());
			}
		});
		historyBtn.setVisibility(View.VISIBLE);
		historyBtn.setText(R.string.WithdrawMoneyActivity_tixianjilu);
		historyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ctx, WithdrawMoneyHistoryActivity.class));
			}
		});
		getBaseInfo();
	}
	
	private void getBaseInfo() {
		String url = API.DRIVER_INFO_URL;

		Map<String, String> params = NetUtils.buildParams();
		// onBefore opens the progress dialog and onAfter closes it, around both the success and
		// failure callbacks.
		OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
			
			@Override
			public void onBefore(Request request) {
				showProgressDialog();
			}
			
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					// A response without a "success" key is ignored without any message. Malformed
					// JSON is only printed to the log.
					if (jsonObj.has("success")) {
						if (jsonObj.getBoolean("success")) {

							String data = jsonObj.getString("data");
							driver = new Gson().fromJson(data, Driver.class);
							double balance = driver.getBalance();
							// The balance is rounded half-up to two decimals for display. Example:
							// 15.678 is shown as 15.68 between the two currency strings.
							BigDecimal bg = new BigDecimal(balance);
							double b1 = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
							balanceTv.setText(getString(R.string.WithdrawMoneyActivity_renminbi) + b1 + getString(R.string.WithdrawMoneyActivity_yuan));
						} else {
							String result_message = jsonObj.getString("message");

							// When checkLoginTimeout returns true, the failure is left to it and
							// no toast is shown.
							if (checkLoginTimeout(result_message, "MoreMeActivity")) {
								return;
							}

							Toast.makeText(ctx, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void requestFailure(Request paramRequest, IOException paramIOException) {
				paramIOException.printStackTrace();
				showDialogToClose(getString(R.string.service_err));
			}
			
			@Override
			public void onAfter() {
				closeProgressDialog();
			}
		});

	}
	
	private void withdrawMoney(String tocashAmount) {
		String url = API.DRIVER_WITHDRAW_MONEY_URL;

		Map<String, String> params = NetUtils.buildParams();
		params.put("amount", tocashAmount);
		OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
			
			@Override
			public void onBefore(Request paramRequest) {
				showProgressDialog();
			}
			
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj.has("success")) {
						if (jsonObj.getBoolean("success")) {
							String message = jsonObj.getString("message");
							AlertDialog.Builder withdrawAlert = new AlertDialog.Builder(ctx).setMessage(message).setPositiveButton(R.string.WithdrawMoneyActivity_zhidaole, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Result code 1 is set before finish, so the screen that
									// started this one for a result receives it.
									setResult(1);
									finish();
								}
							});
							withdrawAlert.show();
						} else {
							String result_message = jsonObj.getString("message");

							if (checkLoginTimeout(result_message, "MoreMeActivity")) {
								return;
							}

							Toast.makeText(ctx, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void requestFailure(Request paramRequest, IOException paramIOException) {
				paramIOException.printStackTrace();
				showDialogToClose(getString(R.string.service_err));
			}
			
			@Override
			public void onAfter() {
				closeProgressDialog();
			}
		});

	}
	
	private boolean validateInput() {
		if (driver == null) {
			return false;
		}
		double balance = driver.getBalance();
		BigDecimal bg = new BigDecimal(balance);
		// The limit uses the same two-decimal rounding as the displayed balance, but the alert
		// text shows the unrounded balance. Example: with a balance of 100.004 the limit is 100.0,
		// so an input of 100.004 is rejected.
		double maxTocashAmount = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		String inputTocashAmount = withdrawMoneyEt.getText().toString().trim();
		try {
			double tocashAmount = Double.parseDouble(inputTocashAmount);
			if (tocashAmount > maxTocashAmount) {
				AlertDialog.Builder alert = new AlertDialog.Builder(ctx).setMessage(getString(R.string.WithdrawMoneyActivity_zuiduotixianjine) + balance + getString(R.string.WithdrawMoneyActivity_yuan)).setPositiveButton(R.string.WithdrawMoneyActivity_zhidaole, null);
				alert.show();
				return false;
			} else if (tocashAmount < 1) {
				AlertDialog.Builder alert = new AlertDialog.Builder(ctx).setMessage(R.string.WithdrawMoneyActivity_tixianjinezuishaoyiyuan).setPositiveButton(R.string.WithdrawMoneyActivity_zhidaole, null);
				alert.show();
				return false;
			}

		} catch (NumberFormatException e) {
			AlertDialog.Builder alert = new AlertDialog.Builder(ctx).setMessage(R.string.WithdrawMoneyActivity_tixianjinezuishaoyiyuan).setPositiveButton(R.string.WithdrawMoneyActivity_zhidaole, null);
			alert.show();
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// removeAct mirrors the addAct call in onCreate and runs before the base teardown.
		removeAct(this);
		super.onDestroy();
	}

}
