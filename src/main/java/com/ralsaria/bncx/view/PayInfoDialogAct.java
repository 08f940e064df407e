/*
 * A dialog-styled activity that shows the result of one payment and sends it back by broadcast.
 * onCreate reads "no", "state", "id", "method" and "price" from the intent and shows the status,
 * serial number, payment type and amount. The button sends the same values through the application
 * context before finishing.
 */
package com.ralsaria.bncx.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.utils.AppUtils;

/**
 * 自定义dialog显示支付信息
 */

public class PayInfoDialogAct extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pay_info);

        String no = getIntent().getStringExtra("no");
        final int state = getIntent().getIntExtra("state", 0);
        final int id = getIntent().getIntExtra("id", 0);
        String method = AppUtils.getPayType(getIntent().getStringExtra("method"));
        // An empty name from AppUtils.getPayType is replaced by the PayInfoDialogAct_qita string.
        // That display text, not the raw extra, is what the broadcast carries as "method".
        if (method.equals("")){
            method = getString(R.string.PayInfoDialogAct_qita);
        }
        final String finalMethod = method;
        double price = getIntent().getDoubleExtra("price",0);
        // Only state 1 shows the success text. A state of 0, which is the default when the extra
        // is missing, or any other value shows the failure text.
        String strState = getString(state == 1 ? R.string.PayInfoDialogAct_zhifuchenggong : R.string.PayInfoDialogAct_zhifushibai);

        ((TextView)this.findViewById(R.id.dialog_pay_info_state)).setText(strState);
        ((TextView)this.findViewById(R.id.dialog_pay_info_no)).setText(getString(R.string.PayInfoDialogAct_liushuihao)+ no);
        ((TextView)this.findViewById(R.id.dialog_pay_info_type)).setText(getString(R.string.PayInfoDialogAct_zhifufangshi) + finalMethod);
        ((TextView)this.findViewById(R.id.dialog_pay_info_price)).setText(getString(R.string.PayInfoDialogAct_zhifujine) + price + " 元");

        ((Button)this.findViewById(R.id.dialog_pay_info_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.ralsaria.bncx.activity.SubmitPayActivity.Pay_Result");
                intent.putExtra("no", no);
                intent.putExtra("id", id);
                intent.putExtra("state", state);
                intent.putExtra("method", finalMethod);
                intent.putExtra("price", price);
                CustomApp.getContext().sendBroadcast(intent);

                finish();
            }
        });
    }
}
