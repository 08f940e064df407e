/*
 * Presents the privacy statement and records the user's choice: disagreeing just closes the
 * screen, while agreeing stores isAgree in the PrivacyStatement preferences and moves on to
 * LoginActivity.
 */
package com.ralsaria.bncx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralsaria.bncx.R;

public class PrivacyStatementActivity extends BaseActivity {
    private LinearLayout llDisAgree;
    private LinearLayout llAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_privacy_statement);
        addAct(this);

        llDisAgree = (LinearLayout) findViewById(R.id.ll_disagree);
        llAgree = (LinearLayout) findViewById(R.id.ll_agree);

        llDisAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        llAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //记住已同意隐私政策：同意记为0
                SharedPreferences.Editor sharedata = getSharedPreferences("PrivacyStatement", 0).edit();
                // The preferences file is opened with mode 0, which is MODE_PRIVATE.
                sharedata.putInt("isAgree", 0);
                // commit writes synchronously, so the flag is saved before LoginActivity starts.
                sharedata.commit();

                Intent intent = new Intent(ctx, LoginActivity.class);
                startActivity(intent);
                // Finishing takes this screen off the back stack, so pressing back from login does
                // not return here.
                finish();
            }
        });
    }
}
