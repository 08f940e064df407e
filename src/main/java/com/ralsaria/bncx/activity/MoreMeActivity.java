/*
 * Shows the logged-in driver's account screen. onCreate binds the views, wires the logout,
 * ranking, recharge and withdraw actions according to CustomApp flags, and calls getBaseInfo.
 * getBaseInfo posts to API.DRIVER_INFO_URL, parses the data object into a Driver2 and fills the
 * text views and photo in its callback. Recharge and withdraw are both started with request code
 * 1, and onActivityResult reloads the account info when either returns result code 1. The ranking
 * entry passes on the RankJsonData held in the data field, which getData's callback fills.
 */
package com.ralsaria.bncx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralsaria.bncx.API;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.Driver2;
import com.ralsaria.bncx.entity.RankJsonData;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.asyncloadimage.ImageLoader;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;
import com.ralsaria.bncx.view.ExitDialog;
import com.ralsaria.bncx.wxapi.WXEntryActivity;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多-我
 *
 */
public class MoreMeActivity extends BaseActivity {

    private TextView scoreTv = null;
    private TextView balanceTv = null;
    private TextView carNoTv = null;
    private TextView accountTv = null;
    private TextView groupTv = null;
    private TextView phoneTv = null;
    private TextView driverNoTv = null;
    private TextView idCardTv = null;
    private TextView nameTv = null;

    private TextView carModelTv = null;

    private ImageView photoIv = null;

    private LinearLayout rattingBtn = null;

    private Button rechargeBtn = null;

    private Button withdrawMoneyBtn = null;

    /**
     * Last driver record parsed by getBaseInfo; it is replaced on each successful reload.
     */
    private Driver2 driver = null;

    /**
     * Ranking result, assigned only in getData's success callback; while it is null the ranking
     * screen is opened without the data extra.
     */
    private RankJsonData data = null;

    private LinearLayout moreOutLoginBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_more_me);

        // Paired with removeAct in onDestroy.
        addAct(this);

        balanceTv = (TextView) findViewById(R.id.act_me_balance_tv);
        scoreTv = (TextView) findViewById(R.id.act_me_score_tv);
        carNoTv = (TextView) findViewById(R.id.act_me_car_no_tv);
        groupTv = (TextView) findViewById(R.id.act_me_group_name_tv);
        phoneTv = (TextView) findViewById(R.id.act_me_phone_no_tv);
        accountTv = (TextView) findViewById(R.id.act_me_account_tv);
        driverNoTv = (TextView) findViewById(R.id.act_me_driver_no_tv);
        idCardTv = (TextView) findViewById(R.id.act_me_id_card_tv);
        nameTv = (TextView) findViewById(R.id.act_me_name_tv);
        carModelTv = (TextView) findViewById(R.id.act_me_car_type_tv);
        photoIv = (ImageView) findViewById(R.id.act_me_photo_iv);
        rattingBtn = (LinearLayout) findViewById(R.id.act_me_rantting_btn);

        rechargeBtn = (Button) findViewById(R.id.act_me_recharge_btn);
        withdrawMoneyBtn = (Button) findViewById(R.id.act_me_withdraw_money_btn);

        moreOutLoginBtn = (LinearLayout) findViewById(R.id.act_listen_more_outlogin);
        moreOutLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is final so the button callbacks below can dismiss it.
                final ExitDialog dialog = new ExitDialog(MoreMeActivity.this);
                dialog.setTitle(getString(R.string.ListenOrderActivity_quedingyaotuichuma))
                        .setOnClickBottomListener(new ExitDialog.OnClickBottomListener() {
                            @Override
                            public void onPositiveClick() {
                                // Confirm dismisses the dialog, logs out with a null argument and
                                // closes this screen; cancel only dismisses the dialog.
                                dialog.dismiss();
                                loginOut(null);
                                finish();
                            }

                            @Override
                            public void onNegtiveClick() {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        // When the ranking flag is off, both the entry and its divider line are set to GONE so
        // they take no space; the INVISIBLE call on the same view is overridden by the GONE that
        // follows it.
        if (!CustomApp.SHOW_DRIVER_RANKING_NO) {
            rattingBtn.setVisibility(View.INVISIBLE);
            findViewById(R.id.act_me_rantting_btn).setVisibility(View.GONE);
            findViewById(R.id.act_me_rantting_line).setVisibility(View.GONE);
        }

        rattingBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, RankingActivity.class);
                if (data != null) {
                    intent.putExtra("data", data);
                }
                startActivity(intent);
            }
        });

        // The account request is asynchronous, so the buttons below are wired while it is still
        // running.
        setTitle(getString(R.string.MoreMeActivity_wodezhanghu));
        getBaseInfo();

        if (CustomApp.RECHARGE_NO) {
            rechargeBtn.setVisibility(View.VISIBLE);
            rechargeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, WXEntryActivity.class);
                    // Sends the balance exactly as the view shows it at tap time, so before
                    // getBaseInfo returns it carries whatever text the view holds then.
                    intent.putExtra("balance", balanceTv.getText().toString());
                    // Request code 1 is what onActivityResult checks before refreshing.
                    startActivityForResult(intent, 1);
                }
            });
        } else {
            rechargeBtn.setVisibility(View.GONE);
        }

        if (CustomApp.WITHDRAW_MONEY_NO) {
            withdrawMoneyBtn.setVisibility(View.VISIBLE);
            withdrawMoneyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, WithdrawMoneyActivity.class);
                    startActivityForResult(intent, 1);
                }
            });
        } else {
            withdrawMoneyBtn.setVisibility(View.GONE);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other pair, such as a back press returning RESULT_CANCELED (0), leaves the shown
        // values unchanged.
        if (requestCode == 1 && resultCode == 1) {
            //充值或提现返回后刷新账户信息
            getBaseInfo();
        }

    }

    /**
     * Fetches the driver's profile and balance; the progress dialog opened in onBefore is closed
     * both on success and in onAfter.
     */
    private void getBaseInfo() {
        String url = API.DRIVER_INFO_URL;
        Map<String, String> map = NetUtils.buildParams();
        OkHttpClientManager.getInstance().postAsynBackString(url, map, new MyDataCallBack<String>(){
            @Override
            public void onBefore(Request request){
                showProgressDialog();
            }
            @Override
            public void requestSuccess(String result){
                CommonUtils.printLogToConsole(true,"more - me："+result);
                closeProgressDialog();
                try {
                    JSONObject obj = new JSONObject(result);
                    // A body without a success key is ignored, leaving the views as they were.
                    if (!obj.has("success")) {
                        return;
                    }
                    if (obj.getBoolean("success")) {
                        String jsonStr = obj.getString("data");
                        Gson gson = new Gson();
                        driver = gson.fromJson(jsonStr, Driver2.class);

                        // The balance is written only when its string form is not "null";
                        // otherwise the view keeps its previous text.
                        if(!"null".equals(String.valueOf(driver.getBalance()))) {
                            double balc = driver.getBalance();
                            // Rounds half-up to two decimals through BigDecimal: 12.3456 becomes
                            // 12.35, while 5.0 stays 5.0 and shows as "5.0" because the double is
                            // concatenated, not formatted.
                            BigDecimal bigDecimal = new BigDecimal(balc);
                            balc = bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
                            balanceTv.setText(balc + "");
                        }
                        scoreTv.setText(driver.getPoints()+"");
                        accountTv.setText(driver.getAccount()+"");
                        carNoTv.setText(driver.getCar_license_no());
                        groupTv.setText(driver.getCompany_name());
                        phoneTv.setText(driver.getPhone());
                        driverNoTv.setText(driver.getDriving_licence_no());
                        idCardTv.setText(driver.getId_card());
                        nameTv.setText(driver.getTrue_name());
                        // A missing car model is shown as empty text.
                        carModelTv.setText(driver.getCar_model() != null ? driver.getCar_model() : "");

                        // showPhoto prefixes this relative path with API.RESOURCES_URL.
                        showPhoto(driver.getPhoto4());
                    }else {
                        String message = obj.getString("message");
                        // A login-timeout message is handed to checkLoginTimeout with this
                        // screen's name, and in that case no toast is shown.
                        if (checkLoginTimeout(message, "MoreMeActivity")) return;
                        Toast.makeText(ctx, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged; the views keep their previous values.
                    e.printStackTrace();
                }
            }
            @Override
            public void requestFailure(Request request,IOException e){
                e.printStackTrace();
                // A network failure shows the service-error dialog through showDialogToClose.
                showDialogToClose(getString(R.string.service_err));
            }
            @Override
            public void onAfter(){
                closeProgressDialog();
            }
        });

    }

    /**
     * Fetches the driver ranking with the same request pattern as getBaseInfo and stores the
     * parsed RankJsonData in data for the ranking entry.
     */
    private void getData() {
        String url = API.DRIVER_RANKING_URL;
        Map<String, String> map = NetUtils.buildParams();
        OkHttpClientManager.getInstance().postAsynBackString(url, map, new MyDataCallBack<String>(){
            @Override
            public void onBefore(Request request){
                showProgressDialog();
            }
            @Override
            public void requestSuccess(String result){
                CommonUtils.printLogToConsole(true,"ranking："+result);
                closeProgressDialog();
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.has("success")) {

                        if (obj.getBoolean("success")) {
                            String jsonStr = obj.getString("data");
                            Gson gson = new Gson();
                            data = gson.fromJson(jsonStr,
                                    RankJsonData.class);
                            data.getSelf_rank();

                        }else {
                            String message = obj.getString("message");
                            // Unlike getBaseInfo, the timeout check here passes no screen name.
                            if (checkLoginTimeout(message)) return;
                            Toast.makeText(ctx, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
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

    private void showPhoto(String url) {
        ImageLoader imageLoader = new ImageLoader(ctx);
        // The full image address is API.RESOURCES_URL followed by the relative path from the
        // driver record.
        imageLoader.DisplayImage(API.RESOURCES_URL + url, photoIv, false);
    }

    @Override
    protected void onDestroy() {
        // Undoes the addAct registration from onCreate before the superclass tears down.
        removeAct(this);
        super.onDestroy();
    }

}
