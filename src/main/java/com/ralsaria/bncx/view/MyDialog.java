/*
 * Shows a dialog with four text fields and two buttons; tapping outside it does not close it. The
 * four setEt methods store initial texts, and initView copies them into the fields when onCreate
 * runs. The positive button hands the four current field values to OnClickBottomListener, and the
 * negative button only notifies it. The setters return this, so calls can be chained before show.
 */
package com.ralsaria.bncx.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralsaria.bncx.R;

/**
 * 自定义dialog,4个输入框，两个按钮
 */

public class MyDialog extends Dialog {
    private EditText et1,et2,et3,et4;
    private Button negtiveBn;
    private Button positiveBn;
    private int imageResId=-1;
    private String text1,text2,text3,text4;
    public OnClickBottomListener onClickBottomListener;
    private boolean isSingle = false;
    public MyDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydialog);
        //按空白处不能取消
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        negtiveBn = (Button) findViewById(R.id.negtive);
        positiveBn = (Button) findViewById(R.id.positive);
        et1 = (EditText) findViewById(R.id.et1);
        et2 = (EditText) findViewById(R.id.et2);
        et3 = (EditText) findViewById(R.id.et3);
        et4 = (EditText) findViewById(R.id.et4);
        // Texts set after the dialog was first created are not copied into the fields.
        et1.setText(text1);
        et2.setText(text2);
        et3.setText(text3);
        et4.setText(text4);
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
                // The values are read from the fields at click time in field order, so the user's
                // edits are included. The dialog is not dismissed here.
                onClickBottomListener.onPositiveClick(et1.getText().toString(),et2.getText().toString(),et3.getText().toString(),et4.getText().toString());
            }
        });
    }

    /**
     * 设置dialog弹框点击事件
     */
    public MyDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    /**
     * dialog弹框的点击事件
     */
    public interface OnClickBottomListener {
        //点击确定按钮事件
        public void onPositiveClick(String text1, String text2, String text3, String text4);
        //点击取消按钮事件
        public void onNegtiveClick();
    }

    /**
     * Returns the preset text from setEt1, not what the user typed; edited values reach the caller
     * only through onPositiveClick. The same holds for getEt2 through getEt4.
     */
    public String getEt1() {
        return text1;
    }

    public MyDialog setEt1(String text1) {
        this.text1 = text1;
        return this;
    }

    public String getEt2() {
        return text2;
    }

    public MyDialog setEt2(String text2) {
        this.text2 = text2;
        return this;
    }

    public String getEt3() {
        return text3;
    }

    public MyDialog setEt3(String text3) {
        this.text3 = text3;
        return this;
    }

    public String getEt4() {
        return text4;
    }

    public MyDialog setEt4(String text4) {
        this.text4 = text4;
        return this;
    }
}
