/*
 * CommonAdapter calls get with the row it may recycle: a null row is inflated anew with its holder
 * stored as the tag, otherwise the tag's holder is reused with its position updated. getView
 * caches each child it finds in a SparseArray by id, and setText and setViewVisible go through
 * that cache.
 */
package com.ralsaria.bncx.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds one list row and the views found in it, so a recycled row is not searched again. It is
 * kept as the row's tag.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    /**
     * Updated on reuse, so it holds the row's current position, not the one it was inflated for.
     */
    private int position;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        // Inflated against parent but not attached; the list adds the returned row itself.
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /**
     * The holder of a recycled row, now at position, or a new row when there is none.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // A null result is stored too, so a missing id is searched again on each call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked: a wrong T surfaces as a ClassCastException at the caller.
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    public void setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    public void setViewVisible(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
    }
}
