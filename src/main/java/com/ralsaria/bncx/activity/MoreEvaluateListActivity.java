/*
 * Shows a paged list of service evaluations fetched from API.EVALUATE_URL. getData posts the
 * current page number and reads a JSON reply with success, data and message keys. On success Gson
 * turns data into an EvaluateList, and handleData appends its rows to the list the adapter shares.
 * LoadListView calls onLoad for more rows, which advances pageNum and fetches again. onNewIntent
 * empties the list and fetches again.
 */
package com.ralsaria.bncx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralsaria.bncx.API;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.adapter.EvaluateListAdapter;
import com.ralsaria.bncx.entity.Evaluate;
import com.ralsaria.bncx.entity.EvaluateList;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;
import com.ralsaria.bncx.view.LoadListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreEvaluateListActivity extends BaseActivity implements LoadListView.ILoadListener {
	private Context ctx = null;
	
	/**
	 * The adapter holds this same list, so rows change only by mutating it and then calling
	 * notifyDataSetChanged.
	 */
	private List<Evaluate> datas = new ArrayList<Evaluate>();
	private LoadListView listView = null;
	private TextView zanwushuju = null;
	private EvaluateListAdapter adapter = null;
	
	/**
	 * Page numbers start at 1; each onLoad call raises this by one before fetching.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more_notify_list);
		super.addAct(this);
		
		ctx = this;
		
		initUI();
		getData();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Empties the list in place, so the adapter keeps the same reference and shows the
		// refetched rows.
		datas.removeAll(datas);
		getData();
	}
	
	private void initUI(){
		super.setTitle(getString(R.string.MoreEvaluateListActivity_fuwupingjia));

		listView = (LoadListView) findViewById(R.id.act_notify_listview);
		zanwushuju = (TextView) findViewById(R.id.zanwushuju_tv);
		adapter = new EvaluateListAdapter(ctx, datas);
		listView.setInterface(this);
		listView.setAdapter(adapter);
	}
	
	private void getData() {
		String url = API.EVALUATE_URL;
		Map<String, String> params = NetUtils.buildParams();
		// Sent as text, e.g. "1" for the first request and "2" after one onLoad.
		params.put("page_number", ""	+ pageNum);
		
		OkHttpClientManager okHttpClientManager = OkHttpClientManager.getInstance();
		okHttpClientManager.postAsynBackString(url, params, new MyDataCallBack<String>() {
			@Override
			public void onBefore(Request request) {
				showProgressDialog();
			}

			@Override
			public void requestSuccess(String result) {
				CommonUtils.printLogToConsole(true, "用户评价：" + result);
				try {
					JSONObject json = new JSONObject(result);
					// A reply without a success key is dropped silently; true carries the page in
					// data as a JSON string, false carries an error message.
					if (json.has("success")) {						
						if (json.getBoolean("success")) {
							Gson gson = new Gson();
							EvaluateList evaluateList = gson.fromJson(json.getString("data"), EvaluateList.class);
							MoreEvaluateListActivity.this.handleData(evaluateList);
						} else {
							final String message = json.getString("message");
							
							// When the base class reports a login timeout for this message,
							// handling stops here and no toast is shown.
							boolean isTimeout = MoreEvaluateListActivity.this.checkLoginTimeout(message, "MoreEvaluateListActivity");
							if(isTimeout) { // 检测到超时时错误，直接返回，不往下执行
								return;
							}
							
							Toast.makeText(ctx, json.getString("message"), Toast.LENGTH_SHORT).show();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(Request request, IOException e) {
				e.printStackTrace();
				// A network failure shows the service error through the base class's
				// showDialogToClose.
				showDialogToClose(getString(R.string.service_err));
			}

			@Override
			public void onAfter() {
				closeProgressDialog();
			}
		});
	}
	
	protected void handleData(EvaluateList evaluateList) {
		List<Evaluate> list = evaluateList.getList();
		// The empty-state text is hidden as soon as any page brings rows; if the first page is
		// empty it stays visible.
		if(list.size() > 0) {
			zanwushuju.setVisibility(View.GONE);
		}
		
		// On the last page, setCancelLoad(true) marks the list so that later paging is cancelled,
		// and loadComplete ends the current load.
		if (evaluateList.isLastPage()) {
			listView.setCancelLoad(true);
			listView.loadComplete();
		}
		
		datas.addAll(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoad() {
		// Called through LoadListView.ILoadListener; the next page is requested, e.g. page 2 after
		// the first.
		this.pageNum++;
		getData();
	}
	
	@Override
	protected void onDestroy() {
		super.removeAct(this);
		super.onDestroy();
	}
}
