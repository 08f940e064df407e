/*
 * Shows one order taken from the intent's "order" extra and, unless it is a history order, offers
 * a pay button that opens SubmitPayActivity with the order's id, price, type and category.
 * onCreate sets the app-wide flag App.IS_IN_GRAB_ORDE_SUCCESS_ACT and registers a FinishReceiver;
 * onDestroy clears the flag and unregisters that same receiver, so the two must stay paired. The
 * screen finishes on either of two signals: a broadcast with ACTION_FINISH, or an EventBus
 * MessageBean carrying "close_order_detail".
 */
package com.ralsaria.bncx.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralsaria.bncx.App;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.MessageBean;
import com.ralsaria.bncx.entity.Order;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单详情: the order won by a grab (extra "grabSuccess") or picked from the history list (extra
 * "isHistory"). While it is open no new order window is opened; it leads to SubmitPayActivity and
 * closes when that screen ends the order.
 */
public class OrderDetailsActivity extends BaseActivity {

	/**
	 * The receiver's filter action; a sender has to use this exact string for the receiver to
	 * fire.
	 */
	private static final String ACTION_FINISH = "com.ralsaria.bncx.activity.FinishActivityReceiver.finish";

	/**
	 * Null when the intent has no "order" extra; then no fields are shown and the pay button is
	 * gone, so toSubmitPay never runs with a null order.
	 */
	private Order order = null;
	/**
	 * Kept so onDestroy unregisters the very instance that onCreate registered.
	 */
	private FinishReceiver receiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_details);
		addAct(this);
		App.IS_IN_GRAB_ORDE_SUCCESS_ACT = true;

		boolean grabSuccess = getIntent().getBooleanExtra("grabSuccess", false);
		boolean isHistory = getIntent().getBooleanExtra("isHistory", false);
		// A missing extra gives null here, which the checks below handle.
		order = (Order) getIntent().getSerializableExtra("order");
		setTitle(getString(grabSuccess ? R.string.order_details_grab_success : R.string.order_details_title));

		View payBtn = findViewById(R.id.act_order_details_pay_btn);
		// A history order is only shown; without an order there is nothing to charge.
		if (isHistory || order == null) {
			payBtn.setVisibility(View.GONE);
		} else {
			payBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toSubmitPay();
				}
			});
		}
		if (order != null) {
			showOrder();
		}

		receiver = new FinishReceiver();
		// Not exported, so only broadcasts sent from inside this app reach the receiver.
		ContextCompat.registerReceiver(this, receiver, new IntentFilter(ACTION_FINISH), ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	private void showOrder() {
		((TextView) findViewById(R.id.act_order_details_no_tv)).setText(order.getLongNo());
		((TextView) findViewById(R.id.act_order_details_type_tv)).setText(AppUtils.getType(order.getType()));
		// An appointment order shows its formatted appointment time; any other order shows the
		// create timestamp text as it is.
		String time = order.getAppointment_time() != null
				? CommonUtils.dateTime2appointmentStr(order.getAppointment_time(), true)
				: order.getCreate_timestamp();
		((TextView) findViewById(R.id.act_order_details_time_tv)).setText(time);
		((TextView) findViewById(R.id.act_order_details_start_tv)).setText(order.getSrc_desc());
		((TextView) findViewById(R.id.act_order_details_end_tv)).setText(order.getDst_desc());
		// The phone row is only made visible here; with the flag off it keeps the visibility the
		// layout gives it.
		if (App.ORDER_DETAILS_ACT_SHOW_PHONE_NO) {
			findViewById(R.id.act_order_details_phone_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.act_order_details_phone_tv)).setText(order.getPassenger_phone());
		}
	}

	private void toSubmitPay() {
		Intent intent = new Intent(ctx, SubmitPayActivity.class);
		// The id travels as text and the other extras keep their getters' types, so
		// SubmitPayActivity has to read them accordingly.
		intent.putExtra("orderId", String.valueOf(order.getId()));
		intent.putExtra("price", order.getCost_price());
		intent.putExtra("type", order.getType());
		intent.putExtra("category", order.getCategory());
		startActivity(intent);
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MessageBean messageBean) {
		// Any other message is ignored.
		if ("close_order_detail".equals(messageBean.getMessage())) {
			finish();
		}
	}

	/** SubmitPayActivity sends ACTION_FINISH once the order is paid or completed. */
	private class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent is not inspected; matching the filter is enough to close the screen.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		App.IS_IN_GRAB_ORDE_SUCCESS_ACT = false;
		unregisterReceiver(receiver);
		removeAct(this);
		super.onDestroy();
	}
}
