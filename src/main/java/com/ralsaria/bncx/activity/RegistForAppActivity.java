/*
 * Driver registration screen. It collects account details, vehicle details, a phone verification
 * code, a region and company, and three document photos. Each photo is uploaded as soon as it is
 * chosen, and the server's file name is stored in the tag of the matching ImageView, where
 * regist() later reads it. On create it fetches the company list. Only after that succeeds does
 * initData load the region data from an asset and build both pickers, so the region picker does
 * nothing before then. A successful code request starts a 60-second countdown, and the phone field
 * is re-enabled when the countdown ends.
 */
package com.ralsaria.bncx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsaria.bncx.API;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.City;
import com.ralsaria.bncx.entity.CityJsonData;
import com.ralsaria.bncx.entity.Company;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.ImageUtils;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.choosecity.ChangeCitysPopwindow;
import com.ralsaria.bncx.utils.choosecity.ChangeCompanyPopwindow;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;
import com.ralsaria.bncx.view.SelectPicPopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegistForAppActivity extends BaseActivity {

	/**
	 * Request code shared by the camera and gallery intents, so onActivityResult treats both
	 * sources through one branch.
	 */
	public static final int SELECT_IMAGE_RESULT_CODE = 200;
	private static final int COUNTDOWN_SECONDS = 60;
	/**
	 * Province list taken from the parsed asset; index 0 supplies the default region.
	 */
	private List<City> pList = null;
	/**
	 * Maps a province name to its city list. The maps are keyed by name, so a later entry with the
	 * same name replaces the earlier one.
	 */
	private Map<String, List<City>> cListMap = new HashMap<String, List<City>>();
	/**
	 * Maps a city name to its area list; each area's code is what companies are filtered by.
	 */
	private Map<String, List<City>> aListMap = new HashMap<String, List<City>>();
	/**
	 * Static, so the parsed region data is shared by every instance of this screen; it is written
	 * only by buildCitysData.
	 */
	private static CityJsonData jsonData;
	private ChangeCitysPopwindow mChangeAddressPopwindow;

	/**
	 * Stays null until the company request succeeds; changeCompanys and initData iterate it.
	 */
	private List<Company> allCompanyList = null;
	private ChangeCompanyPopwindow mChangeCompanyPopwindow;
	/**
	 * Sent as company_id in regist; when null, the parameter value is null.
	 */
	private Company selectedCompany = null;
	
	private TextView select_address_tv = null;	
	private TextView select_company_tv = null;
	
	private EditText userNameEt = null;
	private EditText userPwdEt = null;
	private EditText phoneEt = null;
	private EditText carNoEt = null;
	private EditText carNameEt = null;
	private TextView registCodeGetTv = null;	
	private EditText registCodeEt = null;
	private Button registBtn = null;
	private ImageView jszImg = null;
	private ImageView xszImg = null;
	private ImageView cyzgzImg = null;
	private Timer timer;
	/**
	 * Seconds left on the resend countdown; startTimer resets it to COUNTDOWN_SECONDS and
	 * decrements it each tick.
	 */
	private int time = COUNTDOWN_SECONDS;
	
	/**
	 * Target for the next uploaded photo. The click listener sets it before opening the picture
	 * menu, and showImageToIV writes into it.
	 */
	private ImageView crtImageView = null;

	/**
	 * Path the camera is told to write to; onActivityResult uses it when the result intent carries
	 * no URI.
	 */
	public String mImagePath;
	private SelectPicPopupWindow menuWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_regist_app);
		initView();
		// The region and company pickers are built only in this request's success path.
		getAllCompanysDataForService();
	}
	
	private void initView(){
		setTitle(getString(R.string.RegistForAppActivity_sijizhuce));
		select_address_tv = (TextView)findViewById(R.id.select_address_tv);
		select_company_tv = (TextView)findViewById(R.id.select_company_tv);
		
		userNameEt = (EditText)findViewById(R.id.regist_username_et);
		userPwdEt = (EditText)findViewById(R.id.regist_userpwd_et);
		phoneEt = (EditText)findViewById(R.id.regist_phone_et);
		carNoEt = (EditText)findViewById(R.id.regist_carno_et);	
		carNameEt = (EditText)findViewById(R.id.regist_car_name_et);	
		registCodeGetTv = (TextView)findViewById(R.id.act_regist_getcode);	
		registCodeEt = (EditText)findViewById(R.id.regist_code_et);	
		registBtn = (Button)findViewById(R.id.regist_btn);	
		xszImg = (ImageView)findViewById(R.id.act_regist_img_xsz);	
		jszImg = (ImageView)findViewById(R.id.act_regist_img_jsz);	
		cyzgzImg = (ImageView)findViewById(R.id.act_regist_img_cyzgz);	
		
		// One shared listener dispatches by comparing the clicked view with each field.
		registBtn.setOnClickListener(viewClickListener);
		registCodeGetTv.setOnClickListener(viewClickListener);
		select_address_tv.setOnClickListener(viewClickListener);
		select_company_tv.setOnClickListener(viewClickListener);
		xszImg.setOnClickListener(viewClickListener);
		jszImg.setOnClickListener(viewClickListener);
		cyzgzImg.setOnClickListener(viewClickListener);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    if(requestCode == SELECT_IMAGE_RESULT_CODE){
        	
            //处理图片结果（在界面上显示）
            if (resultCode == RESULT_OK) {
            	String mPhotoPath="";
            	// A gallery pick returns a content URI, which is resolved to a file path. The
            	// camera call passes EXTRA_OUTPUT, so when no URI comes back the path chosen in
            	// takePhoto is used.
            	if(data != null && data.getData() != null){
            		mPhotoPath = ImageUtils.getFilePathByFileUri(this,data.getData());
            	}else{
            		mPhotoPath = mImagePath;
            	}

            	// An empty path skips the upload and leaves the image view unchanged.
            	if(!mPhotoPath.equals("")){
            		showImageAndSendToService(mPhotoPath);
            	}
            } 
			
        }
	}
	
	/**
	 * Uploads one file under the form field "fileName". If the JSON has success true, its data
	 * string is the server-side name passed to showImageToIV. If success is false, the server
	 * message is shown. If the key is absent, nothing changes.
	 */
	private void showImageAndSendToService(String imagePath) {		
		if(!CommonUtils.checkNet(this)){
			Toast.makeText(this, R.string.RegistForAppActivity_wangluoyiduankai, Toast.LENGTH_LONG).show();
			return;
		}
		// With GPS off, the upload is abandoned and a dialog offers the settings screen; the user
		// must pick the photo again afterwards.
		if(!CommonUtils.checkGPS(ctx)){
			new AlertDialog.Builder(ctx).setMessage(R.string.RegistForAppActivity_ninweikaiqiGPSdingwei)
				 .setPositiveButton(R.string.RegistForAppActivity_qianwangkaiqi, new DialogInterface.OnClickListener() {
				 	public void onClick(DialogInterface dialog,int which) {
					   //开启GPS设置
					   CommonUtils.openGpsSetting(ctx);
				 	}
				 }).setNegativeButton(R.string.RegistForAppActivity_quxiao, null).show();
			return ;
		}

		String urlStr = API.UPLOAD_FILE_URL;		
		Map<String,String> params = NetUtils.buildParams();
		
		OkHttpClientManager.getInstance().upLoadMultiFile(urlStr,
				new File[] {new File(imagePath)}, new String[]{"fileName"}, params,new MyDataCallBack<String>(){

					@Override
					public void onBefore(Request request) {
						// The progress dialog opens here and closes in onAfter, whichever way the
						// request ends.
						RegistForAppActivity.this.showProgressDialog();
					}

					@Override
					public void requestSuccess(String result) {
						try{
							JSONObject json = new JSONObject(result);
							if(json.has("success")){
								if(json.getBoolean("success")){
									String filePath = json.getString("data");
									//显示图片,保存到服务器时的名称
									showImageToIV(imagePath,filePath);								
								}
								else{
									//提示错误信息
									showDialogFromBase(json.getString("message"), false);
								}
							}
							
						}catch(JSONException e){
							e.printStackTrace();	
							phoneEt.setEnabled(true);
							showDialogFromBase(getString(R.string.RegistForAppActivity_huoquyanzhengmashibai), false);
						}
					}

					@Override
					public void requestFailure(Request request, IOException e) {
						e.printStackTrace();
						Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onAfter() {
						RegistForAppActivity.this.closeProgressDialog();
					}
			
		});

	}
	
	/**
	 * The tag is set before the thumbnail is decoded, so the server name is recorded even if
	 * decoding yields no bitmap. The preview is scaled to 120×120.
	 */
	protected void showImageToIV(String imagePath,String serverFileName) {
		if(crtImageView != null){
			crtImageView.setTag(serverFileName);
		}
		Bitmap selectImage = ImageUtils.getImageThumbnail(imagePath,120,120);
		if(crtImageView != null){
			crtImageView.setImageBitmap(selectImage);
		}
	}


	public void showPicturePopupWindow() {
		menuWindow = new SelectPicPopupWindow(this,itemsOnClick);
		// The menu is anchored to the bottom center of the root layout.
		menuWindow.showAtLocation((View) findViewById(R.id.act_regist_layout),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The menu is dismissed first, so it is already gone when the chosen activity starts.
			menuWindow.dismiss();
 
			switch (v.getId()) {
			case R.id.pickPhotoBtn:
				pickPhoto();
				break;
			case R.id.takePhotoBtn:
				takePhoto();
				break;
			default:
				break;
			}			

		}

	};
	
    private void takePhoto(){ 
    	String status=Environment.getExternalStorageState();
    	// External storage must be mounted, since the photo file lives in the app's external
    	// pictures directory.
    	if(status.equals(Environment.MEDIA_MOUNTED)){//判断是否有SD卡   	
	        String savDir = getExternalFilesDir(
	                Environment.DIRECTORY_PICTURES).getAbsolutePath();
			// The name has one-second precision, so two captures within the same second share a
			// path and the second overwrites the first.
			String fileName = "/" + new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA).format(new Date()) + ".jpg";
	        File tarFile = new File(savDir,fileName);//创建File对象用于存储拍照图片 
	        mImagePath = tarFile.getAbsolutePath();
	        Uri mImageUri = Uri.fromFile(tarFile);    
	        
	        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
	 
	        startActivityForResult(mIntent, SELECT_IMAGE_RESULT_CODE);
    	}else{
    		Toast.makeText(this, R.string.RegistForAppActivity_neikabucunzai, Toast.LENGTH_LONG).show(); 
    		
    	}           
   }    

	private void pickPhoto() {

		Intent pickIntent = new Intent(Intent.ACTION_PICK);
		// 如果限制上传到服务器的图片类型时可以直接写如：image/jpeg 、 image/png等的类型
		pickIntent.setType("image/*");
		startActivityForResult(pickIntent,SELECT_IMAGE_RESULT_CODE);
	}
	
	protected void getCode() {
		String phone = phoneEt.getText().toString();
		// Only the length is checked: exactly 11 characters. For example, a 10-digit entry shows a
		// toast and returns before the field is disabled.
		if(phone.length()!= 11){
			Toast.makeText(getApplicationContext(), R.string.RegistForAppActivity_qingshuruyouxiaoshoujihao, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The number is locked while a code is pending. Each server-side failure branch in
		// reqSendCode unlocks it again, as does the end of the countdown.
		phoneEt.setEnabled(false);
		
		reqSendCode(phone);
	}
	
	private void reqSendCode(String phone){
		if(!CommonUtils.checkNet(this)){
			Toast.makeText(this, R.string.RegistForAppActivity_wangluoyiduankai, Toast.LENGTH_LONG).show();
			return;
		}
		if(!CommonUtils.checkGPS(ctx)){
			new AlertDialog.Builder(ctx).setMessage(R.string.RegistForAppActivity_ninweikaiqiGPSdingwei)
				 .setPositiveButton(R.string.RegistForAppActivity_qianwangkaiqi, new DialogInterface.OnClickListener() {
				 	public void onClick(DialogInterface dialog,int which) {
					   //开启GPS设置
					   CommonUtils.openGpsSetting(ctx);
				 	}
				 }).setNegativeButton(R.string.RegistForAppActivity_quxiao, null).show();
			return ;
		}
		String urlStr = API.GET_CHECK_CODE_URL;
		
		Map<String,String> params = NetUtils.buildParams();
		// The phone number is added to the common parameters from NetUtils.buildParams.
		params.put("phone", phone);
		
		OkHttpClientManager.getInstance().postAsynBackString(urlStr, params,new MyDataCallBack<String>(){

			@Override
			public void onBefore(Request request) {
				RegistForAppActivity.this.showProgressDialog();
			}

			@Override
			public void requestSuccess(String result) {
				CommonUtils.printLogToConsole("validate code："+result);
				// The dialog is closed here, before parsing, and again in onAfter.
				RegistForAppActivity.this.closeProgressDialog();
				try{
					JSONObject json = new JSONObject(result);
					if(json.has("success")){
						if(json.getBoolean("success")){
							//开启定时器，进行倒计时
							startTimer();
						}
						else{
							showDialogFromBase(json.getString("message"), false);
							phoneEt.setEnabled(true);
						}
					}
					
				}catch(JSONException e){
					e.printStackTrace();	
					phoneEt.setEnabled(true);
					showDialogFromBase(getString(R.string.RegistForAppActivity_huoquyanzhengmashibai), false);
				}
			}

			@Override
			public void requestFailure(Request request, IOException e) {
				e.printStackTrace();
				phoneEt.setEnabled(true);
				showDialogFromBase(getString(R.string.RegistForAppActivity_huoquyanzhengmashibai), false);
			}

			@Override
			public void onAfter() {
				RegistForAppActivity.this.closeProgressDialog();
			}
			
		});		
		
	}

	private void regist() {
		Map<String,String> params = NetUtils.buildParams();
		// The fields are sent exactly as typed; no field is checked before sending.
		params.put("account", userNameEt.getText().toString());
		params.put("passwd", userPwdEt.getText().toString());
		params.put("phone", phoneEt.getText().toString());
		params.put("car_license_no", carNoEt.getText().toString());
		params.put("car_model", carNameEt.getText().toString());
		params.put("check_code", registCodeEt.getText().toString());
		params.put("company_id", selectedCompany == null ? null : String.valueOf(selectedCompany.getId()));
		// Each photo tag is null unless that slot's upload succeeded, so the parameter is null for
		// photos never uploaded.
		params.put("xsz", (String) xszImg.getTag());
		params.put("jsz", (String) jszImg.getTag());
		params.put("cyzgz", (String) cyzgzImg.getTag());
		OkHttpClientManager.getInstance().postAsynBackString(API.REGIST_URL, params, new MyDataCallBack<String>(){

			@Override
			public void onBefore(Request request) {
				RegistForAppActivity.this.showProgressDialog();
			}

			@Override
			public void requestSuccess(String result) {
				try{
					JSONObject json = new JSONObject(result);
					// The server message is shown, and its success flag is passed as the second
					// argument to showDialogFromBase.
					showDialogFromBase(json.getString("message"), json.getBoolean("success"));
				}catch(JSONException e){
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(Request request, IOException e) {
				e.printStackTrace();
				Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onAfter() {
				RegistForAppActivity.this.closeProgressDialog();
			}

		});
	}

	private void startTimer() {
			// Any running countdown is cancelled first, so a repeated successful request restarts
			// from 60 instead of running two timers.
			if(timer != null){
				timer.cancel();
			}
			time = COUNTDOWN_SECONDS;
			timer = new Timer();  
            timer.schedule(new TimerTask(){  
                @Override  
                public void run() {  
                	// Timer ticks run on a background thread, so the view and counter updates are
                	// moved onto the UI thread.
                	runOnUiThread(new Runnable() {  
                		public void run() {  
                			time--;  
                			// The label reads as the resend text followed by the seconds and a
                			// closing parenthesis. The first tick, one second after start, shows
                			// 59.
                			registCodeGetTv.setText(getString(R.string.RegistForAppActivity_chongxinhuoqu)+time+")"); 
                			registCodeGetTv.setTextSize(14);
                			// The counter reaches 0 on the 60th tick. The 61st tick takes it to
                			// -1, which cancels the timer, restores the original label and text
                			// size, and unlocks the phone field.
                			if(time<0){           			
                				timer.cancel();  
                				registCodeGetTv.setText(R.string.RegistForAppActivity_huoquyanzhengma);  
                				time = COUNTDOWN_SECONDS;
                				phoneEt.setEnabled(true);
                				registCodeGetTv.setTextSize(20);
                				return ;
                			}
                		}  
                    });  
                }  
            }, 1000, 1000);   
	}

	protected void selectCompany() { 
		// The picker opens only while a company is selected, so it stays closed when the chosen
		// area has no companies.
		if(selectedCompany == null) return ;
		mChangeCompanyPopwindow.showAtLocation(select_company_tv, Gravity.BOTTOM, 0, 0);
		// The listener is replaced on each opening. A pick updates both the selection and the
		// label, which uses the company's toString here.
		mChangeCompanyPopwindow.setAddresskListener(new ChangeCompanyPopwindow.OnAddressCListener() {

			@Override
			public void onClick(Company company) {
				selectedCompany = company;
				select_company_tv.setText(company.toString());
			}
		});
	}

	protected void selectCity() {		
		// The popup is null until initData has run after the company list loads.
		if(mChangeAddressPopwindow == null) return ;
		mChangeAddressPopwindow.showAtLocation(select_address_tv, Gravity.BOTTOM, 0, 0);
		mChangeAddressPopwindow.setAddresskListener(new ChangeCitysPopwindow.OnAddressCListener() {

			@Override
			public void onClick(City p, City c, City a) {
				// The label shows province-city, while the area's code drives the company filter.
				select_address_tv.setText(p + "-" + c);
				changeCompanys(a.getCode());
			}
		});
	}
	
	
	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(select_address_tv  == v){
				selectCity();
			}
			else if(select_company_tv == v){
				// This toast shows the view's name on every company tap.
				Toast.makeText(ctx, "select_company_tv", Toast.LENGTH_SHORT).show();
				selectCompany();
			}
			else if(registBtn == v){
				regist();
			}
			else if(registCodeGetTv == v){
				getCode();
			}
			else if(xszImg == v){
				//选择图片
				crtImageView = xszImg;
				showPicturePopupWindow();
			}
			else if(jszImg == v){
				//选择图片
				crtImageView = jszImg;
				showPicturePopupWindow();
			}
			else if(cyzgzImg == v){
				//选择图片
				crtImageView = cyzgzImg;
				showPicturePopupWindow();
			}
		}
	};

	private void getAllCompanysDataForService() {
		String urlStr = API.COMPANYS_URL;
		
		Map<String,String> params = NetUtils.buildParams();
		
		OkHttpClientManager.getInstance().postAsynBackString(urlStr, params,new MyDataCallBack<String>(){

			@Override
			public void onBefore(Request request) {
				RegistForAppActivity.this.showProgressDialog();
			}

			@Override
			public void requestSuccess(String result) {
				CommonUtils.printLogToConsole("获取公司列表："+result);
				try{
					JSONObject json = new JSONObject(result);
					if(json.has("success")){
						if(json.getBoolean("success")){					
							Gson gson = new Gson(); 	
							// The data field holds a JSON array of companies as a string, parsed
							// with a Gson TypeToken into a List<Company>.
							allCompanyList = gson.fromJson(json.getString("data"), new TypeToken<List<Company>>(){}.getType());   				
							
							initData();				
						}
						else{
							Toast.makeText(ctx, R.string.RegistForAppActivity_huoqugongsiliebiaoshibai, Toast.LENGTH_SHORT).show();
						}
					}
					
				}catch(JSONException e){
					e.printStackTrace();	
				}
			}

			@Override
			public void requestFailure(Request request, IOException e) {
				e.printStackTrace();
				Toast.makeText(ctx, R.string.RegistForAppActivity_huoqugongsiliebiaoshibai, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onAfter() {
				RegistForAppActivity.this.closeProgressDialog();
			}
			
		});
	}

	/**
	 * The work is queued on the Looper of the thread that runs the success callback, so it runs
	 * after the callback returns.
	 */
	protected void initData() {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				// The popup receives a new list holding the same Company objects, not
				// allCompanyList itself.
				List<Company> companyList = new ArrayList<Company>();
				for(Company company :allCompanyList){
					companyList.add(company);
				}
										
				mChangeCompanyPopwindow = new ChangeCompanyPopwindow(ctx,companyList);
				
				buildCitysData();
				initCitysWheelView();
				
				// The default is the first province's first city's first area, matching the label
				// set in initCitysWheelView. Both lookups need non-empty lists at index 0.
				City defCity = cListMap.get(pList.get(0).getName()).get(0);
				City defAddress = aListMap.get(defCity.getName()).get(0);
				
				// The default area's code preselects the first company in that area.
				changeCompanys(defAddress.getCode());				
				
				closeProgressDialog();
			}
		});
	}

	private void initCitysWheelView() {
		// jsonData must already be set by buildCitysData; this method reads it without checks.
		pList = jsonData.getProvinceList();
		for (City p : pList) {
			List<City> clist = p.getCityList();
			cListMap.put(p.getName(), clist);
			for (City c : clist) {
				List<City> alist = c.getAreaList();
				aListMap.put(c.getName(), alist);
			}
		}
		// The popup gets the province list plus both name-keyed maps to drive its cascading lists.
		mChangeAddressPopwindow = new ChangeCitysPopwindow(this,pList, cListMap, aListMap);
		
		
		String defName1 = pList.get(0).getName();
		String defName2 = cListMap.get(defName1).get(0).getName();
		String defName3 = aListMap.get(defName2).get(0).getName();
		
		select_address_tv.setText(defName1+"-"+defName2);
	}	
	/**
	 * Reads the whole city.json asset in 1024-byte chunks and decodes it as GBK before Gson
	 * parsing. If an exception occurs, it is printed and jsonData keeps its previous value.
	 */
	private void buildCitysData() {
		try {
			StringBuffer sb = new StringBuffer();
			InputStream is = getResources().getAssets().open("city.json");
			int len = -1;
			byte[] buf = new byte[1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			sb.append(new String(bos.toByteArray(), "GBK"));
			is.close();
			Gson gson = new Gson();
			jsonData = gson.fromJson(sb.toString(), CityJsonData.class);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps companies whose city_code exactly equals the area code. For example, if three
	 * companies match, the popup list becomes those three, the first is selected, and its
	 * nick_name is shown.
	 */
	private void changeCompanys(String dz){
		List<Company>	companyList = new ArrayList<Company>();
		for(Company company : allCompanyList){
			if(company.getCity_code().equals(dz)){
				companyList.add(company);
			}
		}
				
		if(companyList.size()>0){
			mChangeCompanyPopwindow.changeData(companyList);
			selectedCompany = companyList.get(0);
			select_company_tv.setText(selectedCompany.getNick_name());
		}
		else{
			// If no company matches, the selection is cleared, which makes selectCompany return
			// early and sends a null company_id.
			selectedCompany = null;
			select_company_tv.setText(R.string.RegistForAppActivity_gaidiquzanwugongsi);
		}
		
	}
}
