/*
 * Displays the driver's order and evaluation statistics. onCreate binds the text views and two
 * buttons that open the history and evaluation lists, then fetches the counts with an asynchronous
 * POST. On success, the reply's data field is turned into a Driver with Gson and passed to
 * showInfos. showInfos totals the current and previous month counts into three buckets by type and
 * writes all values to the views. On failure, the reply first goes through the login-timeout
 * check, and the message is toasted only if that check does not handle it.
 */
package com.ralsaria.bncx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralsaria.bncx.API;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.Driver;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接单账户界面
 *
 */
public class MoreAccountActivity extends BaseActivity {

	private TextView todayOrdersTv = null;
	private TextView historyOrdersTv = null;
	private TextView crtPhoneTv = null;
	private TextView crtWxTv = null;
	private TextView crtAppTv = null;
	private TextView prePhoneTv = null;
	private TextView preWxTv = null;
	private TextView preAppTv = null;
	private TextView goodEvalTv = null;
	private TextView badEvalTv = null;
	private Button historyBtn = null;
	private Button evaluateBtn = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more_account);
		addAct(this);
		
		todayOrdersTv = (TextView) findViewById(R.id.act_account_today_count_tv);
		historyOrdersTv = (TextView) findViewById(R.id.act_account_history_count_tv);
		crtPhoneTv = (TextView) findViewById(R.id.act_account_crt_phone_count_tv);
		crtWxTv = (TextView) findViewById(R.id.act_account_crt_wx_count_tv);
		crtAppTv = (TextView) findViewById(R.id.act_account_crt_App_count_tv);
		prePhoneTv = (TextView) findViewById(R.id.act_account_pre_phone_count_tv);
		preWxTv = (TextView) findViewById(R.id.act_account_pre_wx_count_tv);
		preAppTv = (TextView) findViewById(R.id.act_account_pre_App_count_tv);
		goodEvalTv = (TextView) findViewById(R.id.act_account_good_eval_tv);
		badEvalTv = (TextView) findViewById(R.id.act_account_bad_eval_tv);
		historyBtn = (Button) findViewById(R.id.act_account_history_list_btn);
		evaluateBtn = (Button) findViewById(R.id.act_account_evaluate_list_btn);
		
		historyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ctx, MoreHistoryOrderListActivity.class));
			}
		});
		
		evaluateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ctx, MoreEvaluateListActivity.class));
			}
		});
		
		setTitle(getString(R.string.MoreAccountActivity_jiedanzhanghu));
		
		// The fetch starts only after every view is bound, so showInfos can write to them when the
		// reply arrives.
		getData();
	}

	private void getData() {
		String url = API.INFO_COUNT_URL;
		Map<String, String> params = NetUtils.buildParams();

		OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
			@Override
			public void onBefore(Request request) {
				showProgressDialog();
			}

			@Override
			public void requestSuccess(String result) {
				CommonUtils.printLogToConsole(true, "接单账户：" + result);
				
				// The dialog is closed before parsing, and onAfter closes it again as well.
				closeProgressDialog();
				
				try {
					JSONObject obj = new JSONObject(result);
					if(obj.has("success")){
						if(obj.getBoolean("success")){
							String dataJson = obj.getString("data");
							// data is read as a JSON string, and Gson maps its keys onto Driver's
							// fields.
							Driver driver = new Gson().fromJson(dataJson, Driver.class);
							showInfos(driver);
						}else{
							String message = obj.getString("message");
							// When checkLoginTimeout returns true it has handled the timeout
							// itself, so no toast is shown.
							boolean loginTimeout = checkLoginTimeout(message, "MoreAccountActivity");
							if(loginTimeout){
                                return;
                            }

							Toast.makeText(ctx, obj.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(Request request, IOException e) {
				e.printStackTrace();
				closeProgressDialog();
				// A network failure shows a dialog that closes the screen, rather than a toast.
				showDialogToClose(getString(R.string.service_err));
			}

			@Override
			public void onAfter() {
				closeProgressDialog();
			}
		});
	}

	/**
	 * Numeric totals become text through string concatenation; for example, 12 becomes "12".
	 */
	protected void showInfos(Driver driver){
		String day_total = driver.getDay_total()+"";
		String all_total = driver.getAll_total()+"";
		String good_count = driver.getGood_count()+"";
		String bad_count = driver.getBad_count()+"";

		// All six monthly buckets start at 0, so a null list leaves its three views showing 0.
		int current_start = 0;
		int current_wx = 0;
		int current_app = 0;
		int pre_start = 0;
		int pre_wx = 0;
		int pre_app = 0;

		List<Driver.Account> current_month_count = driver.getCurrent_month_count();
		if(current_month_count != null){
			for (Driver.Account account : current_month_count) {
				// Integer division groups types by tens: type 23 gives 2 and adds to current_wx,
				// while types such as 35 or 61 give 3 or 6 and are counted in no bucket.
				int type = account.getType()/10;
				if(type == 1){
					// Accounts with the same tens digit add up; for example, types 10 and 12 with
					// counts 4 and 5 give current_start 9.
					current_start += account.getCount();
				}else if(type == 2){
					current_wx += account.getCount();
				}else if(type ==5){
					current_app += account.getCount();
				}
			}
		}

		// The previous month uses the same bucketing as the current month above.
		List<Driver.Account> pre_month_count = driver.getPre_month_count();
		if(pre_month_count != null){
			for (Driver.Account account : pre_month_count) {
				int type = account.getType()/10;
				if(type == 1){
					pre_start += account.getCount();
				}else if(type == 2){
					pre_wx += account.getCount();
				}else if(type ==5){
					pre_app += account.getCount();
				}
			}
		}

		todayOrdersTv.setText(day_total);
		historyOrdersTv.setText(all_total);
		goodEvalTv.setText(good_count);
		badEvalTv.setText(bad_count);
		crtPhoneTv.setText(current_start+"");
		crtWxTv.setText(current_wx+"");
		crtAppTv.setText(current_app+"");
		prePhoneTv.setText(pre_start+"");
		preWxTv.setText(pre_wx+"");
		preAppTv.setText(pre_app+"");
	}

	@Override
	protected void onDestroy() {
		// Paired with addAct in onCreate.
		removeAct(this);
		super.onDestroy();
	}
	
}
