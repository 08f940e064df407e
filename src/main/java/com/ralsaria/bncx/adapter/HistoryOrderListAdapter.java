/*
 * Builds each history-order row from an Order. It sets the payment line, time, status text, type
 * and number, the passenger evaluation and the split phone number. It also picks the row border
 * from the order and driver states and shows or hides the appointment time. The private helpers
 * turn the integer codes into string resources, with a fallback for unknown codes.
 */
package com.ralsaria.bncx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.Order;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;

import java.util.List;

public class HistoryOrderListAdapter extends CommonAdapter<Order> {

	public HistoryOrderListAdapter(Context context, List<Order> mDatas) {
		super(context, mDatas, R.layout.item_history_order_list_new);

	}

	public interface OnCallPhoneBtnClickListener {
		void onCallPhoneBtnClickListener(int position, String phone);
	}

	public interface OnPlayAudioBtnClickListener {
		void onCallPhoneBtnClickListener(int position, String phone);
	}

	private OnPlayAudioBtnClickListener onPlayAudioBtnClickListener = null;
	private OnCallPhoneBtnClickListener onCallPhoneBtnClickListener = null;

	@Override
	public void convert(ViewHolder holder, Order o) {
		int position = holder.getPosition();
		View convertView = holder.getConvertView();

		// An empty pay-type name adds nothing; any other name is wrapped, so a name X ends the
		// line as "(X)" after the paid or unpaid text.
		String payType = AppUtils.getPayType(o.getPayment_method());
		if (!payType.equals(""))
			payType = "(" + payType + ")";
		holder.setText(
				R.id.item_history_pay_info,
				ctx.getString(R.string.HistoryOrderListAdapter_renminbi)
						+ o.getCost_price()
						+ " "
						+ (o.getPayment_state() == 0 ? ctx
								.getString(R.string.HistoryOrderListAdapter_weizhifu)
								: ctx.getString(R.string.HistoryOrderListAdapter_yizhifu))
						+ payType);

		if (TextUtils.equals("ud464", "d10003"))
			holder.setText(R.id.item_history_order_time,
					CommonUtils.dateTime2OrderTimeStr2(o.getVie_timestamp()));
		else
			holder.setText(R.id.item_history_order_time, o.getVie_timestamp());

		holder.setText(R.id.item_history_order_state, getState(o));
		holder.setText(R.id.item_history_order_type,
				AppUtils.getType(o.getType()) + " " + o.getLongNo());

		// The evaluation label is shown only when the app-wide flag is set; otherwise the view
		// gets an empty string.
		holder.setText(
				R.id.item_history_order_custom_state,
				(CustomApp.ORDER_LIST_SHOW_PASSENGER_EVALUATE ? ctx
						.getString(R.string.HistoryOrderListAdapter_chengke)
						+ getUserPingJia(o.getEvaluate()) : ""));

		// 11-digit phone numbers are shown split as 3-4-4
		String ph = o.getPassenger_phone();
		String ph1 = "";
		String ph2 = "";
		String ph3 = "";
		// A null phone, or one that is not exactly 11 characters, leaves all three parts empty;
		// for example "12345678901" gives "123", "4567" and "8901".
		if (ph != null && ph.length() == 11) {
			ph1 = ph.substring(0, 3);
			ph2 = ph.substring(3, 7);
			ph3 = ph.substring(7);
		}
		holder.setText(R.id.item_history_phone1, ctx
				.getString(R.string.HistoryOrderListAdapter_chengkedianhua)
				+ ph1 + " " + ph2);
		holder.setText(R.id.item_history_phone2, " " + ph3);

		int state = o.getState();
		int driver_state = o.getDriver_state();
		// The default border is set first, so any combination the switch does not match ends with
		// that drawable rather than one set for an earlier order.
		holder.getView(R.id.item_history_layout).setBackgroundResource(
				R.drawable.border_layout_xml_new);

		switch (state) {

		case 1:
			// Under state 1, driver_state 0 gives the green border and driver_state 1 the yellow
			// one; other driver states keep the default.
			if (driver_state == 0) {
				holder.getView(R.id.item_history_layout).setBackgroundResource(
						R.drawable.border_layout_xml_new_green);
			}
			if (driver_state == 1) {
				holder.getView(R.id.item_history_layout).setBackgroundResource(
						R.drawable.border_layout_xml_new_yellow);
			}
			break;
		case 2:
			holder.getView(R.id.item_history_layout).setBackgroundResource(
					R.drawable.border_layout_xml_new_yellow);
			break;
		}

		if (o.getAppointment_time() != null) {
			holder.getView(R.id.item_history_order_appointment_time)
					.setVisibility(View.VISIBLE);
			// The last three characters are dropped, so "12:30:00" shows as "12:30"; the value
			// must be at least 3 characters long or substring throws.
			holder.setText(
					R.id.item_history_order_appointment_time,
					o.getAppointment_time().substring(0,
							o.getAppointment_time().length() - 3));
		} else {
			holder.setText(R.id.item_history_order_appointment_time, "");
			holder.getView(R.id.item_history_order_appointment_time)
					.setVisibility(View.GONE);
		}

	}

	/**
	 * Maps codes 0, 1 and 2 to their own strings; any other code falls through to the
	 * yichangzhuangtai string.
	 */
	private String getUserPingJia(int evaluate) {
		switch (evaluate) {
		case 0:
			return ctx.getString(R.string.HistoryOrderListAdapter_weipingjia);
		case 1:
			return ctx.getString(R.string.HistoryOrderListAdapter_haoping);

		case 2:
			return ctx.getString(R.string.HistoryOrderListAdapter_chaping);

		default:
			break;
		}
		return ctx.getString(R.string.HistoryOrderListAdapter_yichangzhuangtai);
	}

	/**
	 * States 1 and 4 take their text from the driver state, and 2, 3 and 5 have fixed strings.
	 * State 2 uses the same resource as driver_state 1. Any other state gets the yichangzhuangtai
	 * fallback.
	 */
	private String getState(Order o) {
		int state = o.getState();
		switch (state) {
		case 1:
			return getDriverState(o.getDriver_state());
		case 2:
			return ctx
					.getString(R.string.HistoryOrderListAdapter_yijiedaochengke);
		case 3:
			return ctx
					.getString(R.string.HistoryOrderListAdapter_dingdanyiwancheng);
		case 4:
			return getDriverState(o.getDriver_state());
		case 5:
			return ctx
					.getString(R.string.HistoryOrderListAdapter_zuofeidingdan);
		}
		return ctx.getString(R.string.HistoryOrderListAdapter_yichangzhuangtai);

	}

	/**
	 * Only codes 0, 1, 3, 4 and 6 have text; codes 2, 5 and any others return "", which leaves the
	 * status view blank.
	 */
	private String getDriverState(int d_state) {
		switch (d_state) {
		case 0:
			return ctx
					.getString(R.string.HistoryOrderListAdapter_yiqiangdan);
		case 1:
			return ctx
					.getString(R.string.HistoryOrderListAdapter_yijiedaochengke);
		case 6:
			return ctx
					.getString(R.string.HistoryOrderListAdapter_chengkequxiao);
		case 3:
			return ctx
					.getString(R.string.HistoryOrderListAdapter_tousuchengkeshuangyue);
		case 4:
			return ctx
					.getString(R.string.HistoryOrderListAdapter_shuangfangxieshangyizhi);

		}
		return "";
	}

	public void setOnCallPhoneBtnClickListener(
			OnCallPhoneBtnClickListener onCallPhoneBtnClickListener) {
		this.onCallPhoneBtnClickListener = onCallPhoneBtnClickListener;
	}

	public void setOnPlayAudioBtnClickListener(
			OnPlayAudioBtnClickListener onPlayAudioBtnClickListener) {
		this.onPlayAudioBtnClickListener = onPlayAudioBtnClickListener;
	}

	private int visibleState(int state) {
		switch (state) {
		case 1:
			return View.VISIBLE;
		case 2:
			return View.VISIBLE;
		}
		return View.INVISIBLE;
	}
}
