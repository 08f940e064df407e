/*
 * Shows a list of Company objects in a popup and reports the tapped one through
 * OnAddressCListener. The constructor builds the whole view. The ArrayAdapter and the click
 * handler read the same list object, so a row's position always picks the company shown in that
 * row. changeData refills that list in place and tells the adapter to redraw.
 */
package com.ralsaria.bncx.utils.choosecity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.Company;

import java.util.List;

/**
 * Bottom popup listing companies by name. Tapping one hands it to the listener and dismisses;
 * cancel, or a tap outside, only dismisses. changeData replaces the listed companies.
 */
public class ChangeCompanyPopwindow extends PopupWindow {

	/**
	 * The caller's own list, kept and changed in place by changeData, so it must be modifiable and
	 * the caller sees the new contents too.
	 */
	private final List<Company> companys;
	private final ArrayAdapter<Company> adapter;
	private OnAddressCListener onAddressCListener;

	public ChangeCompanyPopwindow(Context context, List<Company> companys) {
		super(context);
		this.companys = companys;
		View view = View.inflate(context, R.layout.change_company_pop_layout, null);
		ListView listView = (ListView) view.findViewById(R.id.change_company_lv);
		// simple_list_item_1 shows each Company's toString() as the row text.
		adapter = new ArrayAdapter<Company>(context, android.R.layout.simple_list_item_1, companys);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (onAddressCListener != null) {
					onAddressCListener.onClick(ChangeCompanyPopwindow.this.companys.get(position));
				}
				dismiss();
			}
		});
		view.findViewById(R.id.change_company_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A transparent background: having any background lets outside touches and the back key
		// dismiss the popup on older platform versions, and being clear lets the layout's own look
		// show.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public void changeData(List<Company> companys) {
		this.companys.clear();
		this.companys.addAll(companys);
		adapter.notifyDataSetChanged();
	}

	public void setAddresskListener(OnAddressCListener onAddressCListener) {
		this.onAddressCListener = onAddressCListener;
	}

	public interface OnAddressCListener {
		void onClick(Company company);
	}
}
