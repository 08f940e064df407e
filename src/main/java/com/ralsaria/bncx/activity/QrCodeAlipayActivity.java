/*
 * Shows the driver's Alipay payment QR code. The image address comes from the driver info and is
 * loaded into the layout's image view through ImageLoader. When that address is null or empty,
 * nothing is loaded.
 */
package com.ralsaria.bncx.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.ralsaria.bncx.API;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.asyncloadimage.ImageLoader;

public class QrCodeAlipayActivity extends BaseActivity{

	ImageLoader imageLoader = new ImageLoader(ctx);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_qrcode_alipay);
		addAct(this);
		
		setTitle("支付宝支付");
		
		String zfbUrl = AppUtils.getDriverInfo().getAlipay_qrcode();
		if(zfbUrl != null && !zfbUrl.equals("")) {
			if(!zfbUrl.startsWith("http://")) {
				zfbUrl = API.RESOURCES_URL + zfbUrl;
			}
			imageLoader.DisplayImage(zfbUrl, (ImageView)findViewById(R.id.act_qrcode_code), false);
		}
	}
}
