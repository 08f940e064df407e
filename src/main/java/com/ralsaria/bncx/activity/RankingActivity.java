/*
 * Displays the current driver's ranking and up to ten top drivers by name. The data comes from a
 * RankJsonData passed in the "data" extra or, when none is passed, from a POST to the ranking
 * endpoint. Both sources end in showData2View, which fills fixed slots in the layout by list
 * position.
 */
package com.ralsaria.bncx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralsaria.bncx.API;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.RankJsonData;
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
 * 司机排名
 */
public class RankingActivity extends BaseActivity {

    /**
     * Index i of the top list maps to rankName(i+1) and to the row layout act_rank_layout(i+1);
     * for example index 0 fills rankName1 inside act_rank_layout1.
     */
    private TextView selfRank = null;
    private TextView rankName1 = null;
    private TextView rankName2 = null;
    private TextView rankName3 = null;
    private TextView rankName4 = null;
    private TextView rankName5 = null;
    private TextView rankName6 = null;
    private TextView rankName7 = null;
    private TextView rankName8 = null;
    private TextView rankName9 = null;
    private TextView rankName10 = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_driver_rank);
        addAct(this);

        setTitle(getString(R.string.RankingActivity_sijipaiming));

        selfRank = (TextView)findViewById(R.id.act_rank_self_rank);
        rankName1 = (TextView)findViewById(R.id.act_rank_name1);
        rankName2 = (TextView)findViewById(R.id.act_rank_name2);
        rankName3 = (TextView)findViewById(R.id.act_rank_name3);
        rankName4 = (TextView)findViewById(R.id.act_rank_name4);
        rankName5 = (TextView)findViewById(R.id.act_rank_name5);
        rankName6 = (TextView)findViewById(R.id.act_rank_name6);
        rankName7 = (TextView)findViewById(R.id.act_rank_name7);
        rankName8 = (TextView)findViewById(R.id.act_rank_name8);
        rankName9 = (TextView)findViewById(R.id.act_rank_name9);
        rankName10 = (TextView)findViewById(R.id.act_rank_name10);

        // 自己的排名是否显示
        if (!CustomApp.RANKING_ACT_SHOW_SELF_RANKING){
            findViewById(R.id.act_rank_self_rank_layout).setVisibility(View.GONE);
        }

        // 接收数据
        RankJsonData data = (RankJsonData)getIntent().getSerializableExtra("data");
        if (data == null){
            // 加载数据
            getData();
        }else{
            showData2View(data);
        }
    }


    /**
     * 加载排名数据
     */
    private void getData() {
        String url = API.DRIVER_RANKING_URL;

        Map<String, String> params = NetUtils.buildParams();

        OkHttpClientManager okHttpClientManager = OkHttpClientManager.getInstance();
        okHttpClientManager.postAsynBackString(url, params, new MyDataCallBack<String>() {

            @Override
            public void onBefore(Request request) {
                showProgressDialog();
            }

            @Override
            public void requestSuccess(String result) {
                CommonUtils.printLogToConsole(true, "ranking：" + result);

                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("success")) {
                        if (json.getBoolean("success")) {

                            // 排名数据
                            RankJsonData rankJsonData = new Gson().fromJson(
                                    json.getString("data"),
                                    RankJsonData.class
                            );

                            showData2View(rankJsonData);
                        } else {
                            String message = json.getString("message");
                            if (!checkLoginTimeout(message)) {
                                Toast.makeText(ctx, json.getString("message"), Toast.LENGTH_SHORT).show();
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
                // A transport failure opens the service-error dialog; onAfter closes the progress
                // dialog in every case.
                showDialogToClose(getString(R.string.service_err));
            }

            @Override
            public void onAfter() {
                closeProgressDialog();
            }
        });
    }


    /**
     * Rows are made visible only for entries present in the list; for a list of three, rows 1 to 3
     * appear and rows 4 to 10 keep their layout visibility. Entries from index 10 on match no
     * case, leave tempRankTv null and are skipped, as are null entries. Any exception ends the
     * update, leaving the rows filled so far.
     */
    protected void showData2View(RankJsonData rankJsonData) {
        try {
            // 显示自己排名
            selfRank.setText(""+rankJsonData.getSelf_rank().getRank());

            List<RankJsonData.Rank> datas = rankJsonData.getTop_list();
            for (int i=0;i<datas.size();i++){
                RankJsonData.Rank rank = datas.get(i);
                if (rank!=null){
                    TextView tempRankTv = null;
                    int bgLayoutId=0;
                    switch(i){
                        case 0:
                            tempRankTv= rankName1;
                            bgLayoutId=R.id.act_rank_layout1;
                            break;
                        case 1:
                            tempRankTv= rankName2;
                            bgLayoutId=R.id.act_rank_layout2;
                            break;
                        case 2:
                            tempRankTv= rankName3;
                            bgLayoutId=R.id.act_rank_layout3;
                            break;
                        case 3:
                            tempRankTv= rankName4;
                            bgLayoutId=R.id.act_rank_layout4;
                            break;
                        case 4:
                            tempRankTv= rankName5;
                            bgLayoutId=R.id.act_rank_layout5;
                            break;
                        case 5:
                            tempRankTv= rankName6;
                            bgLayoutId=R.id.act_rank_layout6;
                            break;
                        case 6:
                            tempRankTv= rankName7;
                            bgLayoutId=R.id.act_rank_layout7;
                            break;
                        case 7:
                            tempRankTv= rankName8;
                            bgLayoutId=R.id.act_rank_layout8;
                            break;
                        case 8:
                            tempRankTv= rankName9;
                            bgLayoutId=R.id.act_rank_layout9;
                            break;
                        case 9:
                            tempRankTv= rankName10;
                            bgLayoutId=R.id.act_rank_layout10;
                            break;
                    }
                    if (tempRankTv != null){
                        findViewById(bgLayoutId).setVisibility(View.VISIBLE);
                        tempRankTv.setVisibility(View.VISIBLE);
                        tempRankTv.setText(rank.getTrue_name());
                    }
                }
            }
        } catch (Exception e){}
    }

    /**
     * Pairs with addAct in onCreate to remove this screen from the tracked activities.
     */
    protected void onDestroy() {
        removeAct(this);
        super.onDestroy();
    }

}
