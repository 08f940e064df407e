/*
 * Shows a message dialog with one text and two buttons; tapping outside it does not close it, and
 * each button press is forwarded to OnClickBottomListener. The message stored by setTitle is
 * copied into the title view in initView, which runs from onCreate. For that reason setTitle and
 * setOnClickBottomListener belong before the first show.
 */
package com.ralsaria.bncx.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsaria.bncx.R;

/**
 * 自定义提示dialog，两个按钮
 */

public class ExitDialog extends Dialog {
    private TextView title;
    private Button negtiveBn;
    private Button positiveBn;
    private String content;
    public OnClickBottomListener onClickBottomListener;
    private boolean isSingle = false;
    public ExitDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_dialog);
        //按空白处不能取消
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        negtiveBn = (Button) findViewById(R.id.negtive);
        positiveBn = (Button) findViewById(R.id.positive);
        title = (TextView) findViewById(R.id.title);
        // A null content leaves the view empty, and later setTitle calls do not update a dialog
        // that is already created.
        title.setText(content);
        //弹框实现接口
        negtiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so it must be set before a button
                // is pressed. Neither button dismisses the dialog itself; that is left to the
                // listener.
                onClickBottomListener.onNegtiveClick();
            }
        });
        positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBottomListener.onPositiveClick();
            }
        });
    }

    /**
     * 设置dialog弹框点击事件
     */
    public ExitDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    /**
     * 设置标题
     */
    public ExitDialog setTitle(String content) {
        this.content = content;
        return this;
    }

    /**
     * dialog弹框的点击事件
     */
    public interface OnClickBottomListener {
        //点击确定按钮事件
        public void onPositiveClick();
        //点击取消按钮事件
        public void onNegtiveClick();
    }
}
