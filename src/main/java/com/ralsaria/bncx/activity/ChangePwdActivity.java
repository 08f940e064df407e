/*
 * Lets the user change their password. The submit button reads the three fields, checks
 * connectivity, requires non-empty input and matching new entries, then posts the old and new
 * passwords asynchronously. The server reply is parsed as JSON. On success its message is shown in
 * a dialog that closes the screen; otherwise the message is shown in a dialog that keeps the
 * screen open. A progress dialog covers the request and is closed in onAfter.
 */
package com.ralsaria.bncx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsaria.bncx.API;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码类
 */
public class ChangePwdActivity extends BaseActivity {

	private EditText oldPwdEt = null;
	private EditText new1PwdEt = null;
	private EditText new2PwdEt = null;
	private Button submitBtn = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_change_pwd);
		
		initUI();
		setTitle(getString(R.string.ChangePwdActivity_mimaxiugai));
		// Registered here and removed again in onDestroy, so the two calls must stay paired.
		addAct(this);
	}

	private void initUI() {
		oldPwdEt = (EditText) findViewById(R.id.act_changepwd_old);
		new1PwdEt = (EditText) findViewById(R.id.act_changepwd_new1);
		new2PwdEt = (EditText) findViewById(R.id.act_changepwd_new2);
		submitBtn = (Button) findViewById(R.id.act_changepwd_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	protected void submit() {
		if(!CommonUtils.checkNet(ChangePwdActivity.this)){
			Toast.makeText(ChangePwdActivity.this, R.string.ChangePwdActivity_wangluoyiduankai, Toast.LENGTH_LONG).show();
			return;
		}
		
		// Input is trimmed, so leading and trailing spaces are not sent, and a field holding only
		// spaces counts as empty in the check below.
		final String oldPwd = oldPwdEt.getText().toString().trim();
		final String newPwd = new1PwdEt.getText().toString().trim();
		String newPwd2 = new2PwdEt.getText().toString().trim();
		
		if(oldPwd.equals("") || newPwd.equals("") || newPwd2.equals("")){
			Toast.makeText(ctx, R.string.ChangePwdActivity_qingshuruwanzhengxinxi, Toast.LENGTH_SHORT).show();
			return;
		}
		// The comparison runs after trimming, so "abc" and "abc " count as equal.
		if(!newPwd.equals(newPwd2)){
			Toast.makeText(ctx, R.string.ChangePwdActivity_liangcimimabuyizhi, Toast.LENGTH_SHORT).show();
			return;
		}
		
		showProgressDialog(getString(R.string.ChangePwdActivity_tijiaozhong));
		
		String url = API.CHANGE_PWD_URL;
		Map<String, String> params = NetUtils.buildParams();
		params.put("pre_pwd", oldPwd);
		params.put("new_pwd", newPwd);
		// Both new entries are sent, even though they were already compared locally.
		params.put("new_pwd2", newPwd2);
		
		OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
			@Override
			public void onBefore(Request request) {
				showProgressDialog();
			}

			@Override
			public void requestSuccess(String result) {
				CommonUtils.printLogToConsole(true, "修改密码：" + result);
				
				try {
					JSONObject obj = new JSONObject(result);
					// A reply without a success key is ignored, leaving only onAfter to close the
					// progress dialog.
					if(obj.has("success")){
						if(obj.getBoolean("success")){
							//成功
							String message = obj.getString("message");
							showDialogToClose(message);
						}else{
							//失败
							String message = obj.getString("message");
							showDialogFromBase(message, false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(Request request, IOException e) {
				e.printStackTrace();
				// Network or I/O failures only show a toast; the screen stays open so the user can
				// retry.
				Toast.makeText(ctx, getString(R.string.service_err), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onAfter() {
				closeProgressDialog();
			}
		});
	}

	@Override
	protected void onDestroy() {
		removeAct(this);
		super.onDestroy();
	}
	
}
