/*
 * Lists the driver's withdrawal history in a LoadListView that calls onLoad when more rows are
 * wanted. Each resume sets pageNum to 1 and fetches. onLoad increments pageNum and fetches again.
 * handleData clears the shared datas list only when pageNum is 1, appends the parsed rows, and
 * refreshes the adapter that wraps that same list.
 */
package com.ralsaria.bncx.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsaria.bncx.API;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.adapter.WithdrawMoneyHistoryListAdapter;
import com.ralsaria.bncx.entity.WithdrawMoneyHistory;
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

public class WithdrawMoneyHistoryActivity extends BaseActivity implements LoadListView.ILoadListener {

    /**
     * Set to this in onCreate before initUI, which hands it to the adapter.
     */
    private Context ctx = null;
    /**
     * The adapter is built on this exact list, so rows are changed in place and the list is never
     * replaced.
     */
    private List<WithdrawMoneyHistory> datas = new ArrayList<>();
    private LoadListView listView = null;
    private WithdrawMoneyHistoryListAdapter adapter = null;
    private int pageNum = 1;
    private MediaPlayer player = null;
    private Button switchBtn = null;
    private int ordersCategory = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_withdraw_money_list);
        addAct(this);

        this.ctx = this;
        player = new MediaPlayer();

        initUI();
    }

    @Override
    protected void onResume() {
        // Because onResume also runs after onCreate, the first display and every return to the
        // screen reset to page 1, so the fetched rows replace the old ones instead of being added
        // to them.
        pageNum = 1;
        getData();

        super.onResume();
    }

    private void initUI() {
        // 设置主标题
        super.setTitle(getString(R.string.WithdrawMoneyHistoryActivity_tixianjilu));

            listView = (LoadListView) findViewById(R.id.act_history_order_listview);
            this.adapter = new WithdrawMoneyHistoryListAdapter(ctx, datas);
            listView.setAdapter(adapter);
            listView.setInterface(this);
    }
    


	private void getData() {
		String url = API.DRIVER_WITHDRAW_MONEY_HISTORY_URL;

		Map<String, String> params = NetUtils.buildParams();
		OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {

			@Override
			public void onBefore(Request paramRequest) {
				showProgressDialog();
			}

			@Override
			public void requestSuccess(String result) {
				CommonUtils.printLogToConsole("history-list：" + result);
				closeProgressDialog();
				try {
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj.has("success")) {
						if (jsonObj.getBoolean("success")) {
							String data = jsonObj.getString("data");
							Gson gson = new Gson();
							// The TypeToken keeps the generic element type, so Gson builds
							// WithdrawMoneyHistory objects rather than untyped maps.
							List<WithdrawMoneyHistory> datasTemp = gson.fromJson(data, new TypeToken<ArrayList<WithdrawMoneyHistory>>() {
							}.getType());
							handleData(datasTemp);
						} else {
							String result_message = jsonObj.getString("message");

							// A true result means checkLoginTimeout has dealt with the failure, so
							// no toast follows.
							if (checkLoginTimeout(result_message)) {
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

    protected void handleData(List<WithdrawMoneyHistory> datasTemp) {
    	// Only page 1 clears the list. Example: resuming after two onLoad calls resets pageNum
    	// from 3 to 1, so the next response replaces all rows shown.
    	if(pageNum == 1)
	    	datas.removeAll(datas);
    	datas.addAll(datasTemp);
        adapter.notifyDataSetChanged();

        // After every response the list view is told that loading has finished, whether or not any
        // rows arrived.
        listView.setCancelLoad(true);

        listView.loadComplete();
    }

    @Override
    public void onLoad() {
        // pageNum is incremented before getData, so handleData sees a value above 1 and appends
        // the rows.
        pageNum++;

        getData();
    }

    @Override
    protected void onDestroy() {
        removeAct(this);
        super.onDestroy();
    }

}
