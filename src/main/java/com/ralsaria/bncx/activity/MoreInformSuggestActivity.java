/*
 * Shows a two-row menu whose rows both open MoreInformSuggestCommonActivity, which receives an
 * action extra: 1 for the inform row and 2 for the suggest row. The screen registers with
 * BaseActivity through addAct in onCreate and leaves through removeAct in onDestroy.
 */
package com.ralsaria.bncx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralsaria.bncx.R;

/**
 * 举报与建议菜单
 * 
 */
public class MoreInformSuggestActivity extends BaseActivity {
	private Context ctx = null;
	
	private RelativeLayout informBtn = null;
	private RelativeLayout suggestBtn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more_inform_suggest);
		super.addAct(this);
		
		ctx = this;
		
		initUI();
	}

	private void initUI(){
		super.setTitle(getString(R.string.MoreInformSuggestActivity_jubao));

		informBtn = (RelativeLayout) findViewById(R.id.act_inform_suggest_menu_inform);
		suggestBtn = (RelativeLayout) findViewById(R.id.act_inform_suggest_menu_suggest);
		
		informBtn.setOnClickListener(onBtnClickListener);
		suggestBtn.setOnClickListener(onBtnClickListener);
	}
	
	private View.OnClickListener onBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only informBtn gets action 1; suggestBtn, the only other view given this listener,
			// gets 2.
			Intent intent = new Intent();
			if(v == informBtn) {
				intent.putExtra("action", 1);
			}else {
				intent.putExtra("action", 2);
			}
			intent.setClass(ctx, MoreInformSuggestCommonActivity.class);
			startActivity(intent);
		}
	};
	
	@Override
	protected void onDestroy() {
		// Removes the screen from the base class's tracked activities before the platform teardown
		// runs.
		super.removeAct(this);
		super.onDestroy();
	}
}
