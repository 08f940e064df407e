/*
 * Shows a menu screen with a back arrow and six rows, each row opening another activity. One
 * shared click listener compares the clicked view against the stored row fields, picks the
 * destination class and starts it; the back arrow finishes the screen instead. onCreate registers
 * the activity with BaseActivity through addAct, and onDestroy removes it, so the two calls stay
 * paired.
 */
package com.ralsaria.bncx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsaria.bncx.R;

/**
 * 更多菜单
 * 
 */
public class MoreActivity extends BaseActivity {
	/**
	 * Holds the activity itself as a Context so the anonymous listener can build intents without
	 * writing MoreActivity.this.
	 */
	private Context ctx = null;
	
	private ImageView backBtn = null;
	private TextView titleTv = null;
	private RelativeLayout notifyBtn = null;
	private RelativeLayout suggestBtn = null;
	private RelativeLayout accountBtn = null;
	private RelativeLayout historyBtn = null;
	private RelativeLayout lostBtn = null;
	private RelativeLayout meBtn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more);
		// Adds this screen to the base class's tracked activities; removeAct in onDestroy undoes
		// it.
		super.addAct(this);
		
		ctx = this;
		
		// Must run after setContentView, because findViewById only finds views of the inflated
		// act_more layout.
		initUI();
	}

	private void initUI() {
		backBtn = (ImageView) findViewById(R.id.nav_title_back_iv);
		titleTv = (TextView) findViewById(R.id.nav_title_title);
		this.titleTv.setText("更多");
		
		notifyBtn = (RelativeLayout) findViewById(R.id.act_more_menu_notify);
		suggestBtn = (RelativeLayout) findViewById(R.id.act_more_menu_suggest);
		accountBtn = (RelativeLayout) findViewById(R.id.act_more_menu_account);
		historyBtn = (RelativeLayout) findViewById(R.id.act_more_menu_history);
		lostBtn = (RelativeLayout) findViewById(R.id.act_more_menu_lost);
		meBtn = (RelativeLayout) findViewById(R.id.act_more_menu_me);
		
		backBtn.setOnClickListener(onBtnClickListener);
		notifyBtn.setOnClickListener(onBtnClickListener);
		suggestBtn.setOnClickListener(onBtnClickListener);
		accountBtn.setOnClickListener(onBtnClickListener);
		historyBtn.setOnClickListener(onBtnClickListener);
		lostBtn.setOnClickListener(onBtnClickListener);
		meBtn.setOnClickListener(onBtnClickListener);
	}
	
	/**
	 * Matches views by identity against the fields filled in initUI, so the listener only works
	 * once initUI has run.
	 */
	private View.OnClickListener onBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// dest stays null for the back arrow and for any unlisted view, so only finish runs
			// and no activity starts.
			Class<?> dest = null;
			Intent intent = new Intent();
			if(v == backBtn) {
				MoreActivity.this.finish();
			}else if(v == notifyBtn) {
				dest = MoreNotifyListActivity.class;
			}else if(v == suggestBtn) {
				dest = MoreInformSuggestActivity.class;
			}else if(v == accountBtn) {
				dest = MoreAccountActivity.class;
			}else if(v == historyBtn) {
				dest = MoreHistoryOrderListActivity.class;
			}else if(v == lostBtn) {
				dest = MoreInformSuggestCommonActivity.class;
				// The lost row reuses the common inform/suggest form with action 3, while
				// MoreInformSuggestActivity sends 1 and 2 to the same screen.
				intent.putExtra("action", 3);
			}else if(v == meBtn) {
				dest = MoreMeActivity.class;
			}
			
			if(dest != null) {
				intent.setClass(ctx, dest);
				startActivity(intent);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.removeAct(this);
		super.onDestroy();
	}
}
