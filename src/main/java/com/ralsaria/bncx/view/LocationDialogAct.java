/*
 * A dialog-styled activity that asks the user to open the permission settings. onCreate reads two
 * boolean extras: "isLoadPermission" swaps in the permission-request title, content and tip, and
 * "canCancle" decides whether the close button is shown. The settings button opens the settings
 * page through PermissionUtil and finishes. The close button posts a "jump_permission" MessageBean
 * on the default EventBus before finishing.
 */
package com.ralsaria.bncx.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.MessageBean;
import com.ralsaria.bncx.utils.PermissionUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 定位及权限相关提示框
 */
public class LocationDialogAct extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_location_info);
        // Touches outside the window do not finish the activity, so the user has to press a
        // button.
        setFinishOnTouchOutside(false);
        Intent intent = getIntent();
        boolean loadPermission = intent.getBooleanExtra("isLoadPermission",false);
        boolean canCancel = intent.getBooleanExtra("canCancle",false);

        if(loadPermission) {
            ((TextView)this.findViewById(R.id.dialog_title)).setText("获取权限");
            ((TextView)this.findViewById(R.id.dialog_content)).setText(R.string.LocationDialogAct_shiyongbenchongxubixukaiqi);
            ((TextView)this.findViewById(R.id.dialog_tip)).setText(R.string.LocationDialogAct_tishi);
        }

        ((Button)this.findViewById(R.id.dialog_location_info_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtil.showPermissionSettingView();
                finish();
            }
        });

        if(canCancel) {
            ((Button) this.findViewById(R.id.dialog_close_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new MessageBean("jump_permission"));
                    finish();
                }
            });
        } else {
            // Unless the extra is true, the close button is hidden and only the settings button
            // remains.
            this.findViewById(R.id.dialog_close_btn).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the default back handling, so the back key
        // does not close this dialog.
        if(keyCode == KeyEvent.KEYCODE_BACK)
            return false;

        return super.onKeyDown(keyCode, event);
    }
}
