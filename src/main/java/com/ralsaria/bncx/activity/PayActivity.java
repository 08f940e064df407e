/*
 * Shows the driver's payment QR codes for WeChat, Alipay and a bank on a scan-to-pay screen.
 * onCreate puts the app logo in all three image views, reveals the bank row only when
 * CustomApp.PAY_ACT_SHOW_QISHANG_QRCODE is set, and passes the code addresses from
 * AppUtils.getDriverInfo to showImgs to load.
 */
package com.ralsaria.bncx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsaria.bncx.API;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.Driver;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.asyncloadimage.ImageLoader;

/**
 * 扫码支付
 *
 */
public class PayActivity extends BaseActivity {

    private ImageView weixinIv = null;
    private ImageView alipayIv = null;
    private ImageView qsyhIv = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay_layout);
        addAct(this);
        setTitle(getString(R.string.PayActivity_saomazhifu));
        weixinIv = (ImageView) findViewById(R.id.act_pay_weixin_iv);
        alipayIv = (ImageView) findViewById(R.id.act_pay_alipay_iv);
        qsyhIv = (ImageView) findViewById(R.id.act_pay_qsyh_iv);

        // The logo fills each view first and stays as its image when the matching code is null or
        // empty.
        int resLogo = getAppLogo();

        weixinIv.setImageResource(resLogo);
        alipayIv.setImageResource(resLogo);
        qsyhIv.setImageResource(resLogo);

        // Only the bank row's visibility depends on this flag; showImgs loads its image either
        // way.
        if (CustomApp.PAY_ACT_SHOW_QISHANG_QRCODE) {
            LinearLayout qsyhLinearLayout = (LinearLayout) findViewById(R.id.act_pay_qsyh_ll);
            qsyhLinearLayout.setVisibility(View.VISIBLE);
        }

        Driver driver = AppUtils.getDriverInfo();
        showImgs(weixinIv, driver.getWeixin_qrcode(),
                alipayIv, driver.getAlipay_qrcode(),
                qsyhIv, driver.getBank_qrcode());

    }

    /**
     * Loads up to three images with one ImageLoader, handling each code the same way.
     */
    private void showImgs(ImageView weixiniv, String weixincode,
                          ImageView alipayiv, String alipaycode,
                          ImageView qishangiv, String qishangcode) {

        ImageLoader imageLoader = new ImageLoader(ctx);
        if (weixincode != null && !weixincode.equals("")) {
            if (!weixincode.startsWith("http://")) {
                imageLoader.DisplayImage(API.RESOURCES_URL + weixincode, weixiniv, false);
            }else {
                imageLoader.DisplayImage(weixincode, weixiniv, false);
            }
        }

        if (alipaycode != null && !alipaycode.equals("")) {
            if (!alipaycode.startsWith("http://")) {
                imageLoader.DisplayImage(API.RESOURCES_URL + alipaycode, alipayiv, false);
            } else {
                imageLoader.DisplayImage(alipaycode, alipayiv, false);
            }
        }

        if (qishangcode != null && !qishangcode.equals("")) {
            if (!qishangcode.startsWith("http://")) {
                imageLoader.DisplayImage(API.RESOURCES_URL + qishangcode, qishangiv, false);
            }else {
                imageLoader.DisplayImage(qishangcode, qishangiv, false);
            }
        }

    }

    @Override
    protected void onDestroy() {
        removeAct(this);
        super.onDestroy();
    }

}
