/*
 * Shows the driver's WeChat payment QR code. The image address comes from the driver info and is
 * loaded into the layout's image view through ImageLoader. When that address is null or empty, the
 * view is left unloaded.
 */
package com.ralsaria.bncx.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.ralsaria.bncx.API;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.asyncloadimage.ImageLoader;

public class QrCodeWxActivity extends BaseActivity{

	ImageLoader imageLoader = new ImageLoader(ctx);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_qrcode_wx);
		addAct(this);
		
		setTitle("微信支付");
		
		String wxUrl = AppUtils.getDriverInfo().getWeixin_qrcode();
		if(wxUrl != null && !wxUrl.equals("")) {
			if(!wxUrl.startsWith("http://")) {
				wxUrl = API.RESOURCES_URL + wxUrl;
			}
			
			imageLoader.DisplayImage(wxUrl, ((ImageView)findViewById(R.id.act_qrcode_code)), false);
		}
	}
}
