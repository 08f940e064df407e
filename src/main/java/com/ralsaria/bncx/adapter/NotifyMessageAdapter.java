/*
 * Shows each Notify's title, timestamp and content in a message row. The iv1 image acts as a
 * delete control: it removes that notification from the adapter's list and redraws the list.
 */
package com.ralsaria.bncx.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.Notify;

import java.util.List;

public class NotifyMessageAdapter extends CommonAdapter<Notify> {
    public NotifyMessageAdapter(Context context, List<Notify> datas) {
        super(context, datas, R.layout.item_act_listenorder_notify_msg_list);
    }

    @Override
    public void convert(ViewHolder holder, final Notify notify) {
        holder.setText(R.id.item_act_notify_msg_list_title,notify.getTitle());
        holder.setText(R.id.item_act_notify_msg_list_time,notify.getTimestamp());
        holder.setText(R.id.item_act_notify_msg_list_content,notify.getContent());
        ImageView iv1 = holder.getView(R.id.iv1);
        // The listener is set again on every bind, so a recycled row's icon removes the item the
        // row currently shows rather than one bound earlier.
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datas.remove(notify);
                notifyDataSetChanged();
            }
        });
    }
}
