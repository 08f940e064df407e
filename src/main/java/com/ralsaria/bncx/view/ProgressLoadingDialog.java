/*
 * A download progress dialog that tapping outside does not close. onCreate inflates the layout,
 * and ButterKnife.bind fills the five view fields, which are package-private so the binding class
 * can assign them. setProgress, setTTSTitle and setAPKTitle write to those views, so they only
 * work after the dialog has been created. The cancel text just dismisses the dialog.
 */
package com.ralsaria.bncx.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralsaria.bncx.R;

/**
 * 下载进度dialog
 */

public class ProgressLoadingDialog extends Dialog {
    ImageView progressIcon;
    TextView progressBarTitle;
    TextView progressBarMessage;
    ProgressBar progressBar;
    TextView progressBarCancel;
    public OnClickBottomListener onClickBottomListener;

    public ProgressLoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_loading);
        // Binding has to follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        //按空白处不能取消
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        progressBarCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setProgress(int progress){
        progressBar.setProgress(progress);
        // The message shows the raw value with a percent sign; for example, 42 gives "正在下载...42%".
        progressBarMessage.setText("正在下载..."+progress+"%");
    }

    public void setTTSTitle(String packageName){
        progressBarTitle.setText(packageName);
        // The package-name title uses text size 14 and the TTS icon, while setAPKTitle uses size
        // 24 and the launcher icon.
        progressBarTitle.setTextSize(14);
        progressIcon.setImageResource(R.mipmap.tts_icon);
    }

    public void setAPKTitle(){
        progressBarTitle.setText("东营出行");
        progressBarTitle.setTextSize(24);
        progressIcon.setImageResource(R.mipmap.ic_launcher);
    }

    /**
     * 设置dialog弹框点击事件
     */
    public ProgressLoadingDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    /**
     * dialog弹框的点击事件
     */
    public interface OnClickBottomListener {
        //点击确定按钮事件
        public void onPositiveClick(String t1,String t2,String t3,String t4);
        //点击取消按钮事件
        public void onNegtiveClick();
    }
}
