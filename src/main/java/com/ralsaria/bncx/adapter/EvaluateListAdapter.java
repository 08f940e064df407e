/*
 * Binds each Evaluate record into one item_evaluate_list row: the order number and timestamp fill
 * two text views, and the record's type picks which of two indicator views is shown.
 */
package com.ralsaria.bncx.adapter;

import android.content.Context;
import android.view.View;

import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.Evaluate;

import java.util.List;

public class EvaluateListAdapter extends CommonAdapter<Evaluate> {

	public EvaluateListAdapter(Context context, List<Evaluate> mDatas) {
		super(context, mDatas, R.layout.item_evaluate_list);
	}

	@Override
	public void convert(ViewHolder holder, Evaluate o) {
		int position = holder.getPosition();
		View convertView = holder.getConvertView();
		holder.setText(R.id.item_evaluate_no, o.getOrder_no());
		holder.setText(R.id.item_evaluate_time, o.getTimestamp());

		// A type of exactly 1 shows item_evaluate_y and hides item_evaluate_n; every other value
		// shows item_evaluate_n instead, so exactly one indicator is visible.
		if (o.getType() == 1) {
			// 满意
			holder.setViewVisible(R.id.item_evaluate_y, View.VISIBLE);
			holder.setViewVisible(R.id.item_evaluate_n, View.GONE);
		} else {
			// 不满意
			holder.setViewVisible(R.id.item_evaluate_y, View.GONE);
			holder.setViewVisible(R.id.item_evaluate_n, View.VISIBLE);
		}

	}

}
