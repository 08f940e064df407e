/*
 * Turns item indexes into text views for a wheel. Subclasses give the count, the text and the
 * object per index. getItem inflates or reuses a view, fills its text view and records it. The
 * large font follows only the index fixed at construction, not what the wheel later shows.
 */
package com.ralsaria.bncx.utils.choosecity.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Wheel adapter whose items are text views inflated from one layout. The item at currentItem is
 * drawn at maxsize sp, the others at minsize sp. Every text view it has filled stays in
 * getTestViews, so callers can resize them later. Its items never change after it is made, so it
 * keeps no data-set observers.
 */
public abstract class AbstractWheelTextAdapter1 implements WheelViewAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	private final int currentItem;
	private final int maxsize;
	private final int minsize;
	private final ArrayList<View> arrayList = new ArrayList<View>();

	/**
	 * @param itemResource     layout of an item
	 * @param itemTextResource id of the item's text view, 0 when the layout is the text view
	 */
	protected AbstractWheelTextAdapter1(Context context, int itemResource, int itemTextResource, int currentItem,
			int maxsize, int minsize) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.currentItem = currentItem;
		this.maxsize = maxsize;
		this.minsize = minsize;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * The live list, not a copy; it only grows.
	 */
	public ArrayList<View> getTestViews() {
		return arrayList;
	}

	protected abstract CharSequence getItemText(int index);

	protected abstract Object getItemObj(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside the items gets null instead of a view.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = inflater.inflate(itemResourceId, parent, false);
		}
		// With id 0 the inflated root itself must be a TextView, or the cast fails.
		TextView textView = (TextView) (itemTextResourceId == 0 ? convertView : convertView.findViewById(itemTextResourceId));
		textView.setText(getItemText(index));
		textView.setTextSize(index == currentItem ? maxsize : minsize);
		// Views are compared by identity, so a text view refilled for another index is listed
		// once.
		if (!arrayList.contains(textView)) {
			arrayList.add(textView);
		}
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// An empty slot is an inflated item with no text or size set.
		return convertView != null ? convertView : inflater.inflate(itemResourceId, parent, false);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
