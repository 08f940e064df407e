/*
 * Shows an input dialog with one text field and two buttons; tapping outside it does not close it,
 * and the choice is reported through OnClickBottomListener. The caller stores content and type
 * with setTitle and the listener with setOnClickBottomListener before showing. onCreate inflates
 * the layout, and initView then fills the field from the stored values and wires the buttons.
 */
package com.ralsaria.bncx.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralsaria.bncx.R;

/**
 * 自定义输入dialog，两个按钮
 */

public class EditDialog extends Dialog {
    private EditText title;
    private Button negtiveBn;
    private Button positiveBn;
    private String content;
    private String type;
    public OnClickBottomListener onClickBottomListener;

    public EditDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_dialog);
        //按空白处不能取消
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        negtiveBn = (Button) findViewById(R.id.negtive);
        positiveBn = (Button) findViewById(R.id.positive);
        title = (EditText) findViewById(R.id.title);
        // Type "test" puts content in the field as editable text, and "hint" clears the field and
        // shows content as a hint. Any other type, including null, leaves the field as the layout
        // defines it.
        if(TextUtils.equals(type,"test")){
            title.setText(content);
        }else if(TextUtils.equals(type,"hint")){
            title.setText("");
            title.setHint(content);
        }
        //弹框实现接口
        negtiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so it has to be set before either
                // button can be pressed.
                onClickBottomListener.onNegtiveClick();
            }
        });
        positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field's text is read at click time, so what the user typed is reported
                // rather than the stored content.
                onClickBottomListener.onPositiveClick(title.getText().toString());
            }
        });
    }

    /**
     * 设置dialog弹框点击事件
     */
    public EditDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    /**
     * 设置标题
     */
    public EditDialog setTitle(String content,String type) {
        // The values are only stored here and reach the field in initView, so a call after the
        // dialog was first created does not change what is shown.
        this.content = content;
        this.type = type;
        return this;
    }

    /**
     * dialog弹框的点击事件
     */
    public interface OnClickBottomListener {
        //点击确定按钮事件
        public void onPositiveClick(String t);
        //点击取消按钮事件
        public void onNegtiveClick();
    }
}
