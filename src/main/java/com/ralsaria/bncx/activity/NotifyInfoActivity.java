/*
 * Shows one notice passed in as a serializable Notify extra under TAB_NOTIFY_INFO, setting its
 * title, timestamp and its content turned from HTML into plain text. onCreate and onNewIntent read
 * the same extra, but onNewIntent also trims the content.
 */
package com.ralsaria.bncx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.Notify;

/**
 * 通知公告详情
 *
 */
public class NotifyInfoActivity extends BaseActivity {
    /**
     * Extra key shared with MoreNotifyListActivity, which puts the Notify under it.
     */
    public static final String TAB_NOTIFY_INFO = "info";

    private TextView titleTv = null;
    private TextView timeTv = null;
    private TextView contentTv = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_more_notify_info);
        addAct(this);
        Notify noti = (Notify) getIntent().getSerializableExtra(TAB_NOTIFY_INFO);
        titleTv = (TextView) findViewById(R.id.act_notify_honor_info_title);
        timeTv = (TextView) findViewById(R.id.act_notify_honor_info_time);
        contentTv = (TextView) findViewById(R.id.act_notify_honor_info_content);
        titleTv.setText(noti.getTitle());
        timeTv.setText(noti.getTimestamp());
        // Html.fromHtml drops the markup, so only the text of the content is shown.
        String content = Html.fromHtml(noti.getContent()).toString();
        contentTv.setText(content);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Notify noti = (Notify) intent.getSerializableExtra(TAB_NOTIFY_INFO);
        titleTv.setText(noti.getTitle());
        timeTv.setText(noti.getTimestamp());
        String content = Html.fromHtml(noti.getContent()).toString();
        if (content.length() > 0) {
            // Keeps only the text after the first "v>"; when that is absent, indexOf gives -1, the
            // cut starts at index 1, and just the first character is dropped.
            content = content.substring(content.indexOf("v>") + 2, content.length());
        }
        contentTv.setText(content);
    }


    @Override
    protected void onDestroy() {
        removeAct(this);
        super.onDestroy();
    }

}
