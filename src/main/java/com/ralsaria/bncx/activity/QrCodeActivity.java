/*
 * Shows the driver's stored payment QR image for one of four types, chosen by the "qrcodeType"
 * Intent extra, and lets the driver replace it with a picture from the gallery. The replacement
 * moves through three steps: an upload through UploadFile returns a server-side file name. That
 * name is posted to the driver-QR update endpoint, and then the driver info is fetched again,
 * saved through AppUtils and redisplayed. qrcodeType and title are shared by all steps. They pick
 * which driver field is read, which request parameter is written, and the wording of the button.
 */
package com.ralsaria.bncx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsaria.bncx.API;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.Driver;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.ImageUtils;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.asyncloadimage.ImageLoader;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;
import com.ralsaria.bncx.utils.uploadfile.UploadFile;
import com.ralsaria.bncx.view.EqualProportionRelativeLayout;
import com.ralsaria.bncx.view.SelectPicPopupWindow;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收款二维码
 */
public class QrCodeActivity extends BaseActivity {

    /**
     * Values compared against the "qrcodeType" extra; each one selects a title string, a getter on
     * the saved driver info and a parameter name in updImageToService.
     */
    public static String QRCODE_TYPE_ALIPAY = "action_qrcode_type_alipay";
    public static String QRCODE_TYPE_WX = "action_qrcode_type_wx";
    public static String QRCODE_TYPE_BANK = "action_qrcode_type_bank";
    public static String QRCODE_TYPE_OTHER = "action_qrcode_type_other";

    /**
     * Loads the remote QR image into qrcodeIv and reports the outcome through
     * onImageLoaderFinished, which onCreate registers before any load starts.
     */
    ImageLoader imageLoader = new ImageLoader(ctx);

    /** 选择图片请求码 **/
    public static final int SELECT_IMAGE_RESULT_CODE = 200;
    /**
     * Fallback path read by onActivityResult when the returned Intent has no data URI.
     */
    public String mImagePath;

    private SelectPicPopupWindow menuWindow;    // 选择图片弹出窗口


    /**
     * Set once in onCreate from the Intent and read by every later step; title is filled by
     * showInfoByQrcodeType and used to build the button label in each display state.
     */
    private String qrcodeType = "";
    private String title = "";

    private EqualProportionRelativeLayout noImgLayout = null;
    private ImageView qrcodeIv = null;
    private Button submitBtn = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_qrcode);
        addAct(this);

        // The three views switch between two states: image shown with a "modify" label, or
        // placeholder layout shown with an "add" label.
        noImgLayout = (EqualProportionRelativeLayout) findViewById(R.id.act_qrcode_noimg_layout);
        qrcodeIv = (ImageView) findViewById(R.id.act_qrcode_img);
        submitBtn = (Button) findViewById(R.id.act_qrcode_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBtn();
            }
        });

        // 初始化
        imageLoader.setOnImageLoaderFinished(onImageLoaderFinished);
        showProgressDialog(getString(R.string.QrCodeActivity_jiazaizhong));

        qrcodeType = getIntent().getStringExtra("qrcodeType");

        showInfoByQrcodeType();
    }

    /**
     * Reads the driver info from AppUtils on every call, so calling it again after
     * getDriverInfoData has saved new data shows the updated image. If qrcodeType matches none of
     * the four constants, no branch runs and the title stays empty.
     */
    private void showInfoByQrcodeType() {
        showProgressDialog();
        // 支付宝
        if(QRCODE_TYPE_ALIPAY.equals(qrcodeType)){
            title = getString(R.string.QrCodeActivity_zhifubao);
            setTitle(title);
            showQrcode(AppUtils.getDriverInfo().getAlipay_qrcode());
        }
        // 微信
        else if(QRCODE_TYPE_WX.equals(qrcodeType)){
            title = getString(R.string.QrCodeActivity_weixinzhifu);
            setTitle(title);
            showQrcode(AppUtils.getDriverInfo().getWeixin_qrcode());
        }
        // 易码付
        else if(QRCODE_TYPE_BANK.equals(qrcodeType)){
            title = getString(R.string.QrCodeActivity_yimafu);
            setTitle(title);
            showQrcode(AppUtils.getDriverInfo().getBank_qrcode());
        }
        // 其他
        else if(QRCODE_TYPE_OTHER.equals(qrcodeType)){
            title = getString(R.string.QrCodeActivity_qitashoukuan);
            setTitle(title);
            showQrcode(AppUtils.getDriverInfo().getOther_qrcode());
        }
    }

    /**
     * 显示二维码
     */
    private void showQrcode(String qrcodeImgUrl){
        if(qrcodeImgUrl != null && !qrcodeImgUrl.equals("")){
            if(!qrcodeImgUrl.startsWith("http://")){
                qrcodeImgUrl = API.RESOURCES_URL + qrcodeImgUrl;
            }
            // The progress dialog stays open until the loader calls success or fail.
            imageLoader.DisplayImage(qrcodeImgUrl, qrcodeIv, false);
        }else{
            closeProgressDialog();
            qrcodeIv.setVisibility(View.GONE);
            noImgLayout.setVisibility(View.VISIBLE);

            submitBtn.setText(getString(R.string.QrCodeActivity_tianjia) + title + getString(R.string.QrCodeActivity_shoukuanma));
        }
    }

    /**
     * Both callbacks close the dialog opened in showInfoByQrcodeType; success switches to the
     * image and "modify" label, fail reverts to the placeholder and "add" label.
     */
    private ImageLoader.OnImageLoaderFinished onImageLoaderFinished = new ImageLoader.OnImageLoaderFinished() {

        @Override
        public void success(Bitmap bmp) {
            closeProgressDialog();
            qrcodeIv.setVisibility(View.VISIBLE);
            noImgLayout.setVisibility(View.GONE);

            submitBtn.setText(getString(R.string.QrCodeActivity_xiugai) + title + getString(R.string.QrCodeActivity_shoukuanma));
        }

        @Override
        public void fail() {
            closeProgressDialog();
            qrcodeIv.setVisibility(View.GONE);
            noImgLayout.setVisibility(View.VISIBLE);

            submitBtn.setText(getString(R.string.QrCodeActivity_tianjia) + title + getString(R.string.QrCodeActivity_shoukuannma));
        }
    };

    /**
     * Opens the picker whatever the current state, so adding and modifying share one path.
     */
    protected void submitBtn() {
        showPicturePopupWindow();
    }

    /**
     * 显示选择图片弹出框
     */
    public void showPicturePopupWindow() {
        // Every button in the popup dismisses it first; only pickPhotoBtn goes on to start the
        // gallery pick, and any other id just closes the window.
        menuWindow = new SelectPicPopupWindow(QrCodeActivity.this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuWindow.dismiss();
                        switch (v.getId()) {
                            case R.id.pickPhotoBtn: // 选择照片
                                pickPhoto();
                                break;
                            default:
                                break;
                        }
                    }
                });
        // 显示窗口
        menuWindow.showAtLocation((View) findViewById(R.id.act_qrcode_layout),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 从相册选择图片
     */
    private void pickPhoto() {
        // The result comes back to onActivityResult under SELECT_IMAGE_RESULT_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, QrCodeActivity.SELECT_IMAGE_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == QrCodeActivity.SELECT_IMAGE_RESULT_CODE) {
            if (resultCode == RESULT_OK) {
                String imagePath;

                if (data != null && data.getData() != null) {
                    imagePath = ImageUtils.getFilePathByFileUri(this, data.getData());
                } else {
                    imagePath = this.mImagePath;
                }

                if (imagePath != null && !imagePath.equals("")) {
                    showImageAndSendToService(imagePath);
                }
            }
        }
    }

    /**
     * Network and then GPS are checked before anything is shown; either failure returns early, the
     * GPS case offering a button that opens the system GPS settings. The upload reply is expected
     * as JSON with "success", a "data" list of saved names and an optional "message".
     */
    private void showImageAndSendToService(final String imagePath) {
        if (!CommonUtils.checkNet(this)) {
            Toast.makeText(this, R.string.QrCodeActivity_wangluoyiduankai, Toast.LENGTH_LONG).show();
            return;
        }
        if (!CommonUtils.checkGPS(ctx)) {
            new AlertDialog.Builder(ctx)
                    .setMessage(R.string.QrCodeActivity_qingxiankaiqiGPS)
                    .setPositiveButton(R.string.QrCodeActivity_qianwangkaiqi,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CommonUtils.openGpsSetting(ctx);
                                }
                            })
                    .setNegativeButton(R.string.QrCodeActivity_quxiao, null).show();
            return;
        }

        showProgressDialog();
        String url = API.UPLOAD_FILE_URL;
        NetUtils.buildParams();
        UploadFile loader = new UploadFile(imagePath, url,
                new UploadFile.OnUploadResultListener() {
                    @Override
                    public void success(String result) {
                        if (Looper.myLooper() != Looper.getMainLooper()) { // called on UploadFile's thread: the UI work runs on the main thread
                            runOnUiThread(new Runnable() { public void run() { success(result); } });
                            return;
                        }
                        closeProgressDialog();

                        try {
                            // A reply without a "success" key is passed over after the dialog has
                            // closed; a JSON parse error is only printed.
                            JSONObject json = new JSONObject(result);
                            if (json.has("success")) {
                                if (json.getBoolean("success")) {
                                    Gson gson = new Gson();
                                    List<String> imgs = gson.fromJson(json.getString("data"), new TypeToken<List<String>>() {
                                    }.getType());
                                    // Only the first saved name is used; an empty list gives a
                                    // short upload-failed toast and stops the flow.
                                    if (imgs.size() > 0) {
                                        String imgSavedName = imgs.get(0);

                                        // 保存服务器图片成功
                                        showImageToIV(imagePath, imgSavedName);
                                    } else {
                                        Toast.makeText(ctx, R.string.QrCodeActivity_zhifuerweimashangchuanshibai, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // When "success" is false the server's own message is shown in
                                    // a dialog.
                                    showDialogFromBase(json.getString("message"), false);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failed(String error) {
                        if (Looper.myLooper() != Looper.getMainLooper()) { // called on UploadFile's thread: the UI work runs on the main thread
                            runOnUiThread(new Runnable() { public void run() { failed(error); } });
                            return;
                        }
                        closeProgressDialog();
                        Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                    }
                });

        // Starts the upload; its callbacks switch to the main thread before touching views.
        loader.start();
    }

    /**
     * Passes the server-side name on to updImageToService.
     */
    protected void showImageToIV(String imagePath, String imgSavedName) {
        updImageToService(imgSavedName);
    }

    /**
     * 修改二维码信息
     *
     * @param qrcodeSavedUrl
     */
    private void updImageToService(String qrcodeSavedUrl) {
        String url = API.DRIVER_UPDATE_QRCODE_URL;

        Map<String, String> params = NetUtils.buildParams();
        if(QRCODE_TYPE_ALIPAY.equals(qrcodeType)){
            params.put("alipay_qrcode", qrcodeSavedUrl);
        }else if(QRCODE_TYPE_WX.equals(qrcodeType)){
            params.put("weixin_qrcode", qrcodeSavedUrl);
        }else if(QRCODE_TYPE_BANK.equals(qrcodeType)){
            params.put("bank_qrcode", qrcodeSavedUrl);
        }else if(QRCODE_TYPE_OTHER.equals(qrcodeType)){
            params.put("other_qrcode", qrcodeSavedUrl);
        }

        OkHttpClientManager okHttpClientManager = OkHttpClientManager.getInstance();
        okHttpClientManager.postAsynBackString(url, params, new MyDataCallBack<String>() {
            @Override
            public void onBefore(Request request) {
                // Progress is shown here and closed in onAfter, which runs after either outcome.
                showProgressDialog();
            }

            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("success")) {
                        if (json.getBoolean("success")) {
                            // 更新成功
                            getDriverInfoData();
                        } else {
                            Toast.makeText(ctx, R.string.QrCodeActivity_erweimaxiugaishibai, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        showInfoByQrcodeType();
                        showDialogFromBase(getString(R.string.QrCodeActivity_gaigongnengshangweikaifang), false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showInfoByQrcodeType();
                    showDialogFromBase(getString(R.string.QrCodeActivity_jingqingqidai), false);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                e.printStackTrace();
                // A transport failure shows the service-error dialog through showDialogToClose.
                showDialogToClose(getString(R.string.service_err));
            }

            @Override
            public void onAfter() {
                closeProgressDialog();
            }
        });
    }

    /**
     * Runs only after a successful update. The order inside is required: the Driver is saved
     * through AppUtils first, and then showInfoByQrcodeType reads it back to display the new
     * image. onBefore shows nothing new, while onAfter still closes the dialog.
     */
    private void getDriverInfoData() {
        String url = API.DRIVER_INFO_URL;

        Map<String, String> params = NetUtils.buildParams();

        OkHttpClientManager okHttpClientManager = OkHttpClientManager.getInstance();
        okHttpClientManager.postAsynBackString(url, params, new MyDataCallBack<String>() {
            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("success")) {
                        if (json.getBoolean("success")) {
                            Gson gson = new Gson();
                            Driver driver = gson.fromJson(json.getString("data"), Driver.class);

                            // 保存司机当前信息
                            AppUtils.saveDriverQrcodeInfo(driver);

                            // 显示最新二维码
                            showInfoByQrcodeType();
                        } else {
                            // A false "success" here gives a toast and closes the screen; a parse
                            // error is only printed.
                            Toast.makeText(ctx, R.string.QrCodeActivity_huoqushujuyichang, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                e.printStackTrace();
                showDialogToClose(getString(R.string.service_err));
            }

            @Override
            public void onAfter() {
                closeProgressDialog();
            }
        });
    }

}
