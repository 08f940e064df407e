/*
 * Shows a pushed message as a borderless, full-width dialog at the top of the screen, taking its
 * text from the message extra. It is registered on the default EventBus from onCreate to
 * onDestroy, and a close_pushdialogactivity event finishes it five seconds later. Tapping the tip
 * opens the notice list and closes the dialog, touching outside closes it, and the back key is
 * swallowed.
 */
package com.ralsaria.bncx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.MessageBean;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.view.TipRelativeLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 推送消息提示框
 */
public class PushDialogActivity extends Activity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册EventBus回调
        EventBus.getDefault().register(this);
        // Must come before getDecorView, which installs the decor and makes the window feature final.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉dialog的标题
        Window window = this.getWindow();
        // Zero decor padding together with MATCH_PARENT width lets the dialog span the screen edge
        // to edge.
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP;
        window.setAttributes(lp);
        setContentView(R.layout.item_popupwindow_tips);
        this.setFinishOnTouchOutside(true);//点击外部关闭弹窗
        TextView textView = (TextView) this.findViewById(R.id.pop_tip_title);//内容
        String message = getIntent().getStringExtra("message");
        textView.setText(message);

        TipRelativeLayout tipRelativeLayout = (TipRelativeLayout) this.findViewById(R.id.rl_tips);
        tipRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentNotoy = new Intent(PushDialogActivity.this,MoreNotifyListActivity.class);
                startActivity(intentNotoy);
                finish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageBean messageBean) {
        String message = messageBean.getMessage();
        // Messages other than the close event fall through the switch and are ignored.
        switch (message) {
            case "close_pushdialogactivity":
                //语音播报完成
                CommonUtils.printLogToConsole("收到播放完毕消息");
                // Waits 5000 ms after the announcement ends before closing, so the text stays on
                // screen for five more seconds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 5000);
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key means the dialog closes only by an outside touch, a tap on
            // the tip, or the close event.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
