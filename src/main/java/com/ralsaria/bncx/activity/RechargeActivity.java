/*
 * Collects a recharge amount from the driver and posts it with payment method "wx" to the recharge
 * endpoint. An empty field opens a prompt dialog instead of sending anything. A reply whose
 * "success" is false is passed to the login-timeout check before its message is shown as a toast.
 */
package com.ralsaria.bncx.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
 * 充值账户
 */
public class RechargeActivity extends BaseActivity {

    private TextView balanceTv = null;
    private EditText rechargeMoneyEt = null;
    private Button rechargeBtn = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recharge);
        addAct(this);

        balanceTv = (TextView)findViewById(R.id.act_recharge_balance_tv);
        rechargeMoneyEt = (EditText)findViewById(R.id.act_recharge_money_et);
        rechargeBtn = (Button)findViewById(R.id.act_recharge_submit_btn);
        // Only emptiness after trimming is checked; the amount is sent as typed, with no numeric
        // parsing on the device.
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rechargeMoney = rechargeMoneyEt.getText().toString().trim();
                if (rechargeMoney.length() < 1){
                    showNotInputDialog();
                }else{
                    // Opens the dialog with a processing message before the request; onBefore
                    // opens it again and onAfter closes it.
                    showProgressDialog(getString(R.string.RechargeActivity_zhengzaichuli));
                    gotoRecharge(rechargeMoney);
                }
            }
        });

    }

    /**
     * 前往充值
     * @param rechargeMoney
     */
    protected void gotoRecharge(String rechargeMoney) {
        String url = API.RECHARGE_URL;

        Map<String, String> params = NetUtils.buildParams();
        params.put("amount", rechargeMoney);
        params.put("method", "wx");

        OkHttpClientManager okHttpClientManager = OkHttpClientManager.getInstance();
        okHttpClientManager.postAsynBackString(url, params, new MyDataCallBack<String>() {

            @Override
            public void onBefore(Request request) {
                showProgressDialog();
            }

            @Override
            public void requestSuccess(String result) {
                CommonUtils.printLogToConsole(true, "recharge：" + result);

                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("success")) {
                        if (json.getBoolean("success")) {
                            json.getString("data");
                        } else {
                            String message = json.getString("message");
                            if (!checkLoginTimeout(message, "MoreMeActivity")) {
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
                // A transport failure opens the service-error dialog through showDialogToClose.
                showDialogToClose(getString(R.string.service_err));
            }

            @Override
            public void onAfter() {
                closeProgressDialog();
            }
        });
    }

    /**
     * 未输入充值金额
     */
    private void showNotInputDialog(){
        new AlertDialog.Builder(ctx)
                .setMessage(R.string.RechargeActivity_qingshuruchongzhijine)
                .setPositiveButton(R.string.RechargeActivity_zhidoale, null).show();
    }

    /**
     * Pairs with addAct in onCreate.
     */
    protected void onDestroy() {
        removeAct(this);
        super.onDestroy();
    }


}
