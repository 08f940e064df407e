/*
 * getView asks ViewHolder.get for a recycled or newly inflated row of layoutId, then hands the
 * holder and the item at that position to the subclass's convert to fill it.
 */
package com.ralsaria.bncx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: rows of one layout, one per item of datas, each bound by convert
 * through a ViewHolder that the recycled row keeps. datas is the caller's list, so changes to it
 * show after notifyDataSetChanged.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context ctx;
    protected List<T> datas;
    private final int layoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.ctx = context;
        this.datas = datas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(ctx, convertView, parent, layoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * Runs for every row shown, recycled ones too, so it must set each view it uses rather than
     * rely on earlier contents.
     */
    public abstract void convert(ViewHolder holder, T t);
}
