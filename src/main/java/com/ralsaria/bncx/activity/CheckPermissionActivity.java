/*
 * Explains missing permissions and offers two buttons: one asks PermissionUtil to open the
 * permission settings and then finishes this screen, the other just finishes it.
 */
package com.ralsaria.bncx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralsaria.bncx.R;
import com.ralsaria.bncx.utils.PermissionUtil;

public class CheckPermissionActivity extends BaseActivity {

    private Button goBtn = null;
    private Button closeBtn = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_check_permission);
        addAct(this);
        setTitle(getString(R.string.CheckPermissionActivity_jianchaquanxian));
        goBtn = (Button) findViewById(R.id.act_check_permission_go);
        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs right after the settings view is requested, so this screen is gone
                // when the user comes back.
                PermissionUtil.showPermissionSettingView();
                //删除当前界面
                finish();
            }
        });
        closeBtn = (Button) findViewById(R.id.act_check_permission_colse);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing sends no result back to the caller.
                finish();
            }
        });
    }
}
