/*
 * Lists system notices page by page. getData posts page_number to API.NOTIFY_ALL_LIST_URL, and
 * handleData appends each parsed NotifyList to the shared datas list that the adapter renders.
 * LoadListView calls onLoad when more rows are wanted, which advances pageNum and fetches the next
 * page. Once the server marks a page as the last, further loading is cancelled. Tapping a row
 * opens NotifyInfoActivity with that Notify as a serializable extra.
 */
package com.ralsaria.bncx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralsaria.bncx.API;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.adapter.NotifyListAdapter;
import com.ralsaria.bncx.entity.Notify;
import com.ralsaria.bncx.entity.NotifyList;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;
import com.ralsaria.bncx.view.LoadListView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多-通知公告
 *
 */
public class MoreNotifyListActivity extends BaseActivity implements LoadListView.ILoadListener {

    protected static final int MSG_GET_DATA_SUCCESS = 101;
    protected static final int MSG_GET_DATA_FAILD = 102;
    /**
     * Assigned in onCreate; it must be set before initUI, which builds the adapter and intents
     * with it.
     */
    private Context ctx = null;

    /**
     * Grows with every page; the adapter is built over this same list, so new rows only need an
     * append and a notify.
     */
    private List<Notify> datas = new ArrayList<Notify>();
    private LoadListView listView = null;
    private NotifyListAdapter adapter = null;
    private TextView zanwushuju = null;

    /**
     * 1-based page sent as page_number; onLoad increments it before each further request.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_more_notify_list);
        addAct(this);
        ctx = this;

        initUI();
        getData();
    }

    private void initUI() {
        super.setTitle(getString(R.string.MoreMeActivity_xitongxiaoxi));
        zanwushuju = (TextView) findViewById(R.id.zanwushuju_tv);
        listView = (LoadListView) findViewById(R.id.act_notify_listview);
        adapter = new NotifyListAdapter(ctx, datas);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A position equal to datas.size() is one past the last notice, where datas.get
                // would throw, so the click is ignored.
                if (position == datas.size()) {
                    return;
                }

                Intent intent = new Intent(ctx, NotifyInfoActivity.class);
                intent.putExtra(NotifyInfoActivity.TAB_NOTIFY_INFO, (Serializable) datas.get(position));
                startActivity(intent);

            }
        });
        // Registers this activity as the load listener, so onLoad is called when further pages are
        // wanted.
        listView.setInterface(this);
    }

    private void getData() {
        String url = API.NOTIFY_ALL_LIST_URL;
        Map<String, String> map = NetUtils.buildParams();
        // The request carries the current pageNum: 1 on the first call, then 2, 3 and so on after
        // each onLoad.
        map.put("page_number", pageNum + "");

        OkHttpClientManager.getInstance().postAsynBackString(url, map, new MyDataCallBack<String>() {
            @Override
            public void onBefore(Request request){
                showProgressDialog();
            }

            @Override
            public void requestSuccess(String result){
                CommonUtils.printLogToConsole(true,"通知公告："+result);
                closeProgressDialog();
                try {
                    JSONObject obj = new JSONObject(result);
                    // A body without success is ignored and nothing is appended.
                    if (!obj.has("success")) {
                        return;
                    }
                    if (obj.getBoolean("success")) {
                        String jsonStr = obj.getString("data");
                        Gson gson = new Gson();
                        NotifyList notifyList = gson.fromJson(jsonStr, NotifyList.class);
                        handleData(notifyList);
                    }else {
                        String message = obj.getString("message");
                        // A login-timeout message is handed to checkLoginTimeout and stops here
                        // without a toast.
                        if (checkLoginTimeout(message,"MoreNotifyListActivity")) return;
                        Toast.makeText(ctx, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void requestFailure(Request request,IOException e){
                e.printStackTrace();
                showDialogToClose(getString(R.string.service_err));
            }
            @Override
            public void onAfter(){
                closeProgressDialog();
            }
        });

    }

    /**
     * Appends one page of results and updates the empty-state text and the load state.
     */
    protected void handleData(NotifyList notifyList) {

        List<Notify> list = notifyList.getList();
        // The empty-state text is hidden only once a page brings rows; an empty first page leaves
        // it as the layout set it.
        if (list.size() > 0) {
            zanwushuju.setVisibility(View.GONE);
        }
        // On the last page further loading is cancelled and loadComplete ends the current load.
        if(notifyList.isLastPage()){
            listView.setCancelLoad(true);
            listView.loadComplete();
        }
        datas.addAll(list);
        // The adapter wraps datas itself; it is set once and then notified of the appended items.
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoad() {
        // The page number advances before the request, so after page n the list asks for page n+1.
        pageNum++;
        getData();
    }

    @Override
    protected void onDestroy() {
        removeAct(this);
        super.onDestroy();
    }
}
