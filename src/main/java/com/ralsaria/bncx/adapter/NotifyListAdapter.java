/*
 * Binds each Notify to a row of the notify list layout, showing its title, or its content when the
 * title is missing, next to its timestamp.
 */
package com.ralsaria.bncx.adapter;

import android.content.Context;

import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.Notify;

import java.util.List;

public class NotifyListAdapter extends CommonAdapter<Notify> {
    public NotifyListAdapter(Context context, List<Notify> datas) {
        super(context, datas, R.layout.item_notify_list);
    }

    @Override
    public void convert(ViewHolder holder, Notify notify) {
        holder.getPosition();
        holder.getConvertView();
        String title = notify.getTitle();
        // An empty title counts as missing, so the row falls back to the content text instead of
        // showing a blank heading.
        if(title == null || title.equals("")){
            title = notify.getContent();
        }
        holder.setText(R.id.item_notify_title,title);
        holder.setText(R.id.item_notify_time,notify.getTimestamp());
    }
}
