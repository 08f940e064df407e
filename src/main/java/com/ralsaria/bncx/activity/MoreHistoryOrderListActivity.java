/*
 * Shows the user's order history, filtered by category buttons built from the config string
 * returned by getSys_category_set, a comma-separated list of id:label entries. onResume picks the
 * id of the second entry as the default category when none is chosen, resets to page 1 and
 * fetches. A category button click sets ordersCategory from the button's tag and refetches page 1,
 * and onLoad fetches the next page. handleData replaces the rows on page 1 and appends on later
 * pages, while failed requests step pageNum back so the same page is asked for again. Tapping a
 * row opens OrderDetailsActivity, and the adapter's phone button places a call.
 */
package com.ralsaria.bncx.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.ralsaria.bncx.API;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.adapter.HistoryOrderListAdapter;
import com.ralsaria.bncx.entity.HistoryOrderList;
import com.ralsaria.bncx.entity.Order;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;
import com.ralsaria.bncx.view.LoadListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史订单记录
 * 
 */
public class MoreHistoryOrderListActivity extends BaseActivity implements LoadListView.ILoadListener {
	private Context ctx = null;
	
	/**
	 * Shared with the adapter; rows change only by mutating this list and then calling
	 * notifyDataSetChanged.
	 */
	private List<Order> datas = new ArrayList<Order>();
	private LoadListView listView = null;
	private HistoryOrderListAdapter adapter = null;
	private int pageNum = 1;

	private MediaPlayer player = null;
	private TextView switchBtn = null;
	private TextView zanwushuju = null;
	
	/**
	 * -1 means no category chosen yet; it is sent to the server as the category parameter.
	 */
	private int ordersCategory = -1; // 订单类型
	private LinearLayout barLayout = null; // 订单类型切换栏
	private TextView category1 = null;
	private TextView category2 = null;
	private TextView category3 = null;
	private TextView category4 = null;
	private TextView category5 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more_history_order_list);
		super.addAct(this);
		ctx = this;
		player = new MediaPlayer();
		
		initUI();
	}
	
	@Override
	protected void onResume() {
		// Only the first resume sets a default. For "0:全部,3:A,7:B" the second entry "3:A" gives
		// category 3. With one entry the value stays -1, and a non-numeric id makes parseInt throw
		// NumberFormatException.
		if(ordersCategory == -1) {
			String string = CustomApp.getInstance().getConfigs().getSys_category_set();
			String[] strings = string.split(",");
			if(strings.length > 1) {
				ordersCategory = Integer.parseInt(strings[1].split(":")[0]);
			}
		}
		// Every resume restarts at page 1, so returning from a details screen replaces the rows
		// rather than appending duplicates.
		pageNum = 1;
		getData();
		super.onResume();
	}
	
	private void initUI(){
		super.setTitle(getString(R.string.MoreHistoryOrderListActivity_lishidingdan));
		barLayout = (LinearLayout) findViewById(R.id.act_history_bar_layout);
		switchBtn = (TextView) findViewById(R.id.nav_title_btn);
		zanwushuju = (TextView) findViewById(R.id.zanwushuju_tv);
		// The category bar is shown and the switch button hidden, so only the category buttons
		// change the filter.
		barLayout.setVisibility(View.VISIBLE);
		switchBtn.setVisibility(View.GONE);
		
		category1 = (TextView) findViewById(R.id.act_history_category1);
		category2 = (TextView) findViewById(R.id.act_history_category2);
		category3 = (TextView) findViewById(R.id.act_history_category3);
		category4 = (TextView) findViewById(R.id.act_history_category4);
		category5 = (TextView) findViewById(R.id.act_history_category5);
		category1.setOnClickListener(onCategoryBtnClick);
		category2.setOnClickListener(onCategoryBtnClick);
		category3.setOnClickListener(onCategoryBtnClick);
		category4.setOnClickListener(onCategoryBtnClick);
		category5.setOnClickListener(onCategoryBtnClick);
		
		String string = CustomApp.getInstance().getConfigs().getSys_category_set();
		String[] categories = string.split(",");
		logger.info("获取到的订单类型有：" + Arrays.toString(categories));
		// 第 i 项配置对应第 i 个类型按钮
		for (int i = 0; i < categories.length; i++) {
			String[] strings = categories[i].split(":");
			if(strings[1].equals("全部") || strings[1].equals("hide")) { // 不显示‘全部’和隐藏项
				continue;
			}
			
			if (i == 1) {
				category1.setVisibility(View.VISIBLE);
				category1.setText(strings[1]);
				// The id is kept as a String tag; onCategoryBtnClick parses it back into
				// ordersCategory.
				category1.setTag(strings[0]);
			}
			if (i == 2) {
				category2.setVisibility(View.VISIBLE);
				category2.setText(strings[1]);
				category2.setTag(strings[0]);
			}
			if (i == 3) {
				category3.setVisibility(View.VISIBLE);
				category3.setText(strings[1]);
				category3.setTag(strings[0]);
			}
			if (i == 4) {
				category4.setVisibility(View.VISIBLE);
				category4.setText(strings[1]);
				category4.setTag(strings[0]);
			}
			if (i == 5) {
				category5.setVisibility(View.VISIBLE);
				category5.setText(strings[1]);
				category5.setTag(strings[0]);
			}
		}
		
		switchBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		switchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ordersCategory == 1) {
					ordersCategory = 2;
					setTitle(getString(R.string.MoreHistoryOrderListActivity_lishidingdan));
					switchBtn.setText(R.string.MoreHistoryOrderListActivity_shishi);
				}else {
					ordersCategory = 1;
					setTitle(getString(R.string.MoreHistoryOrderListActivity_lishidingdan));
					switchBtn.setText(R.string.MoreHistoryOrderListActivity_yuyue);
				}
				
				MoreHistoryOrderListActivity.this.pageNum = 1;
				getData();
			}
		});
		
		listView = (LoadListView) findViewById(R.id.act_history_order_listview);
		adapter = new HistoryOrderListAdapter(ctx, datas);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position datas.size() lies past the last order and is ignored, which keeps
				// datas.get from throwing.
				if(position == datas.size()){
					return;
				}
				Order order = datas.get(position);
				Intent intent = new Intent();
				intent.setClass(ctx, OrderDetailsActivity.class);
				// isHistory and the Order object travel as extras; putExtra takes the Order only
				// because it is Serializable or Parcelable.
				intent.putExtra("isHistory", true);
				intent.putExtra("order", order);
				startActivity(intent);
			}
		});
		listView.setInterface(this);
		
		this.adapter.setOnCallPhoneBtnClickListener(new HistoryOrderListAdapter.OnCallPhoneBtnClickListener() {
			@Override
			public void onCallPhoneBtnClickListener(int position, String phone) {
				// ACTION_CALL dials at once; without the CALL_PHONE permission granted the tap
				// just returns and no permission is requested.
				Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));  
				if(ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				ctx.startActivity(phoneIntent);  
			}
		});
		
		this.adapter.setOnPlayAudioBtnClickListener(new HistoryOrderListAdapter.OnPlayAudioBtnClickListener() {
			@Override
			public void onCallPhoneBtnClickListener(int position, String audioUrl) {
			}
		});
	}
	
	private void changeBarBtn(int index) {
		category1.setBackgroundResource(R.drawable.app_theme_btn_def_xml_new);
		category2.setBackgroundResource(R.drawable.app_theme_btn_def_xml_new);
		category3.setBackgroundResource(R.drawable.app_theme_btn_def_xml_new);
		category4.setBackgroundResource(R.drawable.app_theme_btn_def_xml_new);
		category5.setBackgroundResource(R.drawable.app_theme_btn_def_xml_new);

		switch (index) {
		case 1:
			category1.setBackgroundResource(R.drawable.app_theme_btn_press_xml_new);
			break;
		case 2:
			category2.setBackgroundResource(R.drawable.app_theme_btn_press_xml_new);
			break;

		default:
			break;
		}
	}
	
	private View.OnClickListener onCategoryBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every button is reset to the default background first, so after the click only the
			// clicked one shows as pressed.
			category1.setBackgroundResource(R.drawable.app_theme_btn_def_xml_new);
			category2.setBackgroundResource(R.drawable.app_theme_btn_def_xml_new);
			category3.setBackgroundResource(R.drawable.app_theme_btn_def_xml_new);
			category4.setBackgroundResource(R.drawable.app_theme_btn_def_xml_new);
			category5.setBackgroundResource(R.drawable.app_theme_btn_def_xml_new);
			
			v.setBackgroundResource(R.drawable.app_theme_btn_press_xml_new);

			// E.g. tag "7" gives category 7; page 1 is requested so handleData replaces the
			// previous category's rows.
			ordersCategory = Integer.parseInt(v.getTag().toString());
			pageNum = 1;
			getData();
		}
	};
	
	private void getData() {
		showProgressDialog();
		String url = API.ORDER_HISTORY_LIST_URL;
		Map<String, String> params = NetUtils.buildParams();
		params.put("page_number", ""	+ pageNum);
		// Sent as text, e.g. "-1" when the config has only one entry.
		params.put("category",  ""	+ ordersCategory);
		
		OkHttpClientManager okHttpClientManager = OkHttpClientManager.getInstance();
		okHttpClientManager.postAsynBackString(url, params, new MyDataCallBack<String>() {
			@Override
			public void onBefore(Request request) {
				showProgressDialog();
			}

			@Override
			public void requestSuccess(String result) {
				CommonUtils.printLogToConsole(true, "history-list：" + result);
				closeProgressDialog();
				try {
					JSONObject json = new JSONObject(result);
					if (json.has("success")) {						
						if (json.getBoolean("success")) {
							Gson gson = new Gson();
							HistoryOrderList orderList = gson.fromJson(json.getString("data"), HistoryOrderList.class);
							MoreHistoryOrderListActivity.this.handleData(orderList);
						} else {
							final String message = json.getString("message");
							// On a failure reply the load indicator ends and the page steps back,
							// never below 1. E.g. onLoad moved 2 to 3, the failure returns it to
							// 2, and the next onLoad asks for page 3 again.
							listView.loadComplete();
							if(pageNum > 1) pageNum--;
							
							// When the base class reports a login timeout, handling stops here
							// without a toast.
							boolean isTimeout = MoreHistoryOrderListActivity.this.checkLoginTimeout(message, "MoreHistoryOrderListActivity");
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
				listView.loadComplete();
				// A network failure rolls the page back the same way and shows a toast rather than
				// a dialog.
				if(pageNum > 1) pageNum--;
				Toast.makeText(ctx, getString(R.string.service_err), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onAfter() {
				closeProgressDialog();
			}
		});
	}
	
	protected void handleData(HistoryOrderList orderList) {
		// Ends the load indicator first, so it stops even when the page brings no rows.
		listView.loadComplete();
		// Page 1 replaces the list and lets paging run again, which covers category changes and
		// resumes; later pages append to it.
		if(pageNum == 1) {
			datas.removeAll(datas);
			listView.setCancelLoad(false);
		}
		
		List<Order> list = orderList.getList();
		// The empty-state text is hidden once any page has rows; an empty page 1 leaves it
		// visible.
		if(list.size() > 0) {
			zanwushuju.setVisibility(View.GONE);
		}
		
		this.datas.addAll(list);
		adapter.notifyDataSetChanged();
		
		// After the last page is appended, further paging is cancelled until a page-1 load enables
		// it again.
		if(orderList.isLastPage()){
			listView.setCancelLoad(true);
		}
	}
	
	private void playAudio(final String localFilePath){
		CommonUtils.printLogToConsole("开始播放 audio:" + localFilePath);
		if(player.isPlaying()){
			player.stop();
			player.reset();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					player.setDataSource(localFilePath);
					player.prepare();
					player.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onLoad() {
		// Called through LoadListView.ILoadListener and asks for the next page; handleData appends
		// it because pageNum is then above 1.
		this.pageNum++;
		getData();
	}
	
	@Override
	protected void onDestroy() {
		super.removeAct(this);
		super.onDestroy();
	}
	
	protected static final int MSG_GET_DATA_SUCCESS = 101;
	protected static final int MSG_GET_DATA_FAILD = 102;
}
