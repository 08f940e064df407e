/*
 * Runs one screen that serves three submission forms, chosen by the integer "action" extra of the
 * launching Intent: a suggestion with title and content, a report against a driver picked from a
 * spinner, or a lost-item post with title, content and an optional photo. onCreate wires the
 * submit button and then calls the init method for the action, which shows the widgets that form
 * needs. The report form first fetches the driver list and binds it to the spinner behind a prompt
 * row at index 0. The lost-item flow takes or picks a photo, re-saves it as a local file, uploads
 * that file and passes the first returned URL to submitLost. All three forms end in submitRequest,
 * which posts the parameters and then shows a success dialog or a toast with the server message.
 */
package com.ralsaria.bncx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.FileProvider;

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
import com.ralsaria.bncx.utils.tackphotos.PhotoUtils;
import com.ralsaria.bncx.utils.uploadfile.UploadFile;
import com.ralsaria.bncx.view.SelectPicPopupWindowForImg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多-融合版-举报建议／----失物招领
 */
public class MoreInformSuggestCommonActivity extends BaseActivity {

    /**
     * 【举报】
     */
    public static final int TAG_INFORM = 1;
    /**
     * 【意见建议】
     */
    public static final int TAG_SUGGEST = 2;

    /**
     * 【失物招领】
     */
    public static final int TAG_LOST = 3;

    /** 拍照回调码 */
    private static final int PHOTO_REQUEST = 100;
    /** 相册选择图片回调码 */
    public static final int SELECT_IMAGE_RESULT_CODE = 200;

    //当前活动的动作
    private int action = 0;

    /**标题*/
    private EditText titleEt = null;
    /**内容*/
    private EditText contentEt = null;
    /**选择司机的下拉*/
    private Spinner userSpn = null;
    /**提交按钮*/
    private Button submitBtn = null;

    /**司机姓名, 司机id*/
    private List<Driver> drivers = null;

    /**选择图片的Dialog*/
    private SelectPicPopupWindowForImg menuWindow;

    /** 照相获取图片的拍照照片存储的路径  （包含名字）*/
    private Uri imageUri;
    /**拍照图片的本地地址*/
    private String imagePath;
    /** 显示图片的ImageView*/
    private ImageView imgIv = null;


    //异步加载图片的类
    private ImageLoader imageLoader = new ImageLoader(ctx);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_more_inform_suggest_common);
        // Registers this activity with the base class; onDestroy undoes this with removeAct.
        addAct(this);

        titleEt = (EditText) findViewById(R.id.act_inform_suggest_title_et);
        contentEt = (EditText) findViewById(R.id.act_inform_suggest_content_et);
        userSpn = (Spinner) findViewById(R.id.act_inform_suggest_user_spn);
        submitBtn = (Button) findViewById(R.id.act_inform_suggest_submit_btn);
        imgIv = (ImageView) findViewById(R.id.act_inform_suggest_img);

        // The listener reads action only when clicked, so assigning action further down in
        // onCreate still routes every click correctly.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An action with no matching case, such as the default 0 when the Intent carries
                // no extra, makes the button do nothing.
                switch (action) {
                    case TAG_SUGGEST:
                        submitSuggest();
                        break;
                    case TAG_INFORM:
                        submitInform();
                        break;
                    case TAG_LOST:
                        //若没有选择图片
                        if (imageUri == null) {
                            // The progress dialog is opened here because submitLost does not open
                            // one; with an image, uploadImg opens it instead, and in both paths
                            // submitRequest's onAfter closes it.
                            showProgressDialog(getString(R.string.MoreInformSuggestCommonActivity_tijiaozhong));
                            submitLost(null);
                        } else {
                            //先把图片提交到服务器
                            uploadImg();
                        }
                        break;
                }
            }
        });

        //Intent传递过来的动作
        action = getIntent().getIntExtra("action", 0);
        //初始化界面
        switch (action) {
            // With action 0 no init method runs, so the screen keeps the layout's default
            // visibility and hints.
            case TAG_SUGGEST:
                initSuggest();
                break;
            case TAG_INFORM:
                initInform();
                break;
            case TAG_LOST:
                initLost();
                break;

        }

    }

    /**失物招领*/
    private void initLost() {
        // The lost-item form shows the title field and the image view; the driver spinner stays in
        // its layout state.
        super.setTitle(getString(R.string.MoreInformSuggestCommonActivity_shiwushangbao));
        titleEt.setVisibility(View.VISIBLE);
        titleEt.setHint(R.string.MoreInformSuggestCommonActivity_qingshurushiwumingcheng);
        contentEt.setHint(R.string.MoreInformSuggestCommonActivity_qingshurushiwuxiangximiaoshu);
        imgIv.setVisibility(View.VISIBLE);

        // Tapping the image area is the only way to start choosing a photo, through the camera or
        // the gallery.
        imgIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择照片
                showPicturePopupWindow();
            }
        });

    }

    /**初始化--投诉司机*/
    private void initInform() {
        super.setTitle(getString(R.string.MoreInformSuggestCommonActivity_ninmingjubao));
        // The spinner stays empty until loadAllDriverInfo's asynchronous response arrives and
        // bindDataToSpinner fills it.
        userSpn.setVisibility(View.VISIBLE);
        contentEt.setHint(R.string.MoreInformSuggestCommonActivity_qingshurujubaoneirong);
        //服务器获取司机列表
        loadAllDriverInfo();
    }

    /**初始化--意见建议*/
    private void initSuggest() {
        super.setTitle(getString(R.string.MoreInformSuggestCommonActivity_yijianyijianyi));
        titleEt.setVisibility(View.VISIBLE);
    }

    /**提交投诉司机*/
    protected void submitInform() {
        //选择的司机index
        int index = userSpn.getSelectedItemPosition();
        //若没选择司机
        if ( index <= 0 ) {
            // Position 0 is the prompt row inserted by bindDataToSpinner, and an empty spinner
            // reports -1 (AdapterView.INVALID_POSITION), so both are rejected.
            Toast.makeText(ctx, R.string.MoreInformSuggestCommonActivity_weixuanzebeijubaoren, Toast.LENGTH_SHORT).show();
            return;
        }

        //内容
        String content = contentEt.getText().toString();
        //若内容为空
        if (content.equals("")) {
            Toast.makeText(ctx, R.string.MoreInformSuggestCommonActivity_weishurujubaoneirong, Toast.LENGTH_SHORT).show();
            return;
        }
        //获取司机ID
        int driverID = drivers.get(index).getId();

        //提交
        String url = API.DRIVER_INFORM_URL;
        //构建参数
        Map<String, String> map = NetUtils.buildParams();
        // The spinner position indexes drivers directly, because the adapter wraps this same list
        // with the prompt at 0; for example, picking the second real driver gives position 2 and
        // drivers.get(2), and its numeric id is sent as a string.
        map.put("target_driver_id", driverID + "");
        map.put("content", content);

        //打开dialog，进行状态提示
        showProgressDialog(getString(R.string.MoreInformSuggestCommonActivity_tijiaozhong));

        // The dialog opened above is closed in submitRequest's onAfter, not here.
        submitRequest(url, map);

    }

    /**
     * 提交失物信息到服务器后台 <br>
     * @param picUrl 图片上传后，返回的URL；
     *
     *        <p>
     *        null表示没有图片
     *        </p>
     */
    private void submitLost(String picUrl) {

        // Callers open the progress dialog before calling this, so every early return here must
        // close it.
        String title = titleEt.getText().toString();
        //内容
        String content = contentEt.getText().toString();

        // After an upload, this check runs once the image has already been sent, and the upload
        // result is not used when it fails.
        if (content.equals("") || title.equals("")) {
            Toast.makeText(ctx, R.string.MoreInformSuggestCommonActivity_qingshurubiaotiyuneirong, Toast.LENGTH_SHORT).show();
            closeProgressDialog();
            return;
        }

        String url = API.LOST_AND_FOUND_URL;
        //构建参数
        Map<String, String> map = NetUtils.buildParams();
        map.put("title", title);
        map.put("content", content);
        //有图片
        if (picUrl != null && !picUrl.equals("")) {
            // The "pic" parameter is added only when a non-empty URL came back, so a null argument
            // posts the item without an image.
            map.put("pic", picUrl);
        }

        submitRequest(url, map);

    }

    //————————————————————————————拍照，选择照片--↓↓↓--———————————————

    /**
     * 【拍照】
     */
    private void takePhoto() {
        // createTempFile inserts generated characters between the "lost_001" prefix and ".jpg", so
        // each capture gets its own temporary file in the photo directory.
        try {
            File dir = new File(AppUtils.APP_PATH_FACE_PHOTO);
            dir.mkdirs();// 创建照片的存储目录
            File file = File.createTempFile("lost_001", ".jpg", dir);

            Uri uriForFile;// 定义文件的获取
            if (Build.VERSION.SDK_INT >= 24) {
                uriForFile = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", file);
            } else {
                uriForFile = Uri.fromFile(file);
            }
            // imageUri is stored before the camera opens, because onActivityResult decodes the
            // capture from it; the cancel path clears it again when no earlier image exists.
            this.imageUri = uriForFile;

            PhotoUtils.takePicture(this, PHOTO_REQUEST, file);
        } catch (IOException e) {
            // If the file cannot be created the camera is never launched and imageUri keeps its
            // previous value.
            logger.info("人脸识别拍照前，创建临时照片文件异常：" + e.getMessage());
        }

    }

    /**
     * 【从相册中取照片】选择本地图片
     */
    private void pickPhoto(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent,SELECT_IMAGE_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 拍照处理
        if (requestCode == PHOTO_REQUEST) {
            // 保存照片并显示
            if (resultCode == RESULT_OK) {

                //图片压缩处理，避免占据太多内存
                Bitmap bitmap = PhotoUtils.getBitmapFromUri(imageUri, this);
                // The camera file is decoded through imageUri and re-saved under a fixed name; the
                // resulting imagePath, not imageUri, is what uploadImg sends and showImg previews.
                String fileName = "lost_001.jpg";
                imagePath = PhotoUtils.saveBitmapToFile(bitmap, fileName);
                logger.info("压缩处理后的照片本地地址：" + imagePath);

                showImg(imagePath);


            } else {

                // After a cancelled capture, an earlier saved photo keeps imageUri set so submit
                // still uploads it; with none, imageUri is cleared so submit takes the no-image
                // path.
                showDialogFromBase(getString(R.string.MoreInformSuggestCommonActivity_ninfangqilepaizhao), false);
                //没有已保存的图片时，视为未选择图片
                if (imagePath == null) {
                    imageUri = null;
                }
            }
        }
        // 从相册选择图片
        else if (requestCode == SELECT_IMAGE_RESULT_CODE) {
            // 通过Intent取到图片的Uri地址
            if (data != null && data.getData() != null) {
                // A cancelled gallery pick returns no data, which leaves imagePath and imageUri as
                // they were.
                Uri selectedImage = data.getData();
                String picturePath = ImageUtils.getFilePathByFileUri(this, selectedImage);
                logger.info("从相册选择的照片路径："+picturePath);
                Bitmap bitmap = getLoacalBitmap(picturePath);
                String fileName = "lost_001.jpg";
                // The gallery image goes through the same decode-and-save step as a camera photo,
                // so both sources end up as a file under the same name.
                imagePath = PhotoUtils.saveBitmapToFile(bitmap, fileName);
                // Setting imageUri here is what makes the submit button take the upload path for a
                // gallery image.
                imageUri = Uri.fromFile(new File(imagePath));
                if (!imagePath.equals("")) {

                    showImg(imagePath);
                }
            }
        }

    }


    /**
     * 用一个图片显示在指定的ImageView
     * @param imgPath 图片本地路径
     */
    private void showImg(String imgPath) {
        // The preview decodes the whole saved file; if decoding yields null, setImageBitmap(null)
        // leaves the view empty.
        Bitmap bitmap = getLoacalBitmap(imgPath);

        imgIv.setImageBitmap(bitmap);
    }

    /**
     * 加载本地图片
     * @param url 图片本地路径
     * @return 图片，文件不存在时为null
     */
    public static Bitmap getLoacalBitmap(String url) {
        // Returns null when the file is missing; BitmapFactory.decodeStream also returns null when
        // the data cannot be decoded.
        try {
            FileInputStream fis = new FileInputStream(url);
            return BitmapFactory.decodeStream(fis);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 显示选择图片的对话框
     *
     */
    public void showPicturePopupWindow() {
        // 实例化SelectPicPopupWindow
        menuWindow = new SelectPicPopupWindowForImg(this, new View.OnClickListener() {

            // The popup is dismissed before either action starts, so it is not left open behind
            // the camera or gallery screen.
            public void onClick(View v) {
                // 隐藏弹出窗口
                menuWindow.dismiss();
                switch (v.getId()) {
                    case R.id.takePhotoBtn:// 拍照
                        takePhoto();
                        break;
                    case R.id.pickPhotoBtn:// 相册选择图片
                        pickPhoto();
                        break;
                }

            }

        });
        // 设置layout在PopupWindow中显示的位置
        menuWindow.showAtLocation((View) findViewById(R.id.act_more_inform_suggest_common_layout), Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //————————————————————————————上传图片--↓↓↓--———————————————

    /**
     *【上传图片】上传到服务器，成功后提交失物信息
     */
    private void uploadImg() {
        // The dialog opened here stays open through a successful upload, submitLost and
        // submitRequest, so each early exit below must close it.
        showProgressDialog(getString(R.string.MoreInformSuggestCommonActivity_tijiaozhongs));
        logger.info("开始上传图片");

        // 网络可用再进行数据请求
        if (!CommonUtils.checkNet(this)) {
            Toast.makeText(this, R.string.MoreInformSuggestCommonActivity_wangluoyiduankai, Toast.LENGTH_LONG)
                    .show();
            closeProgressDialog();
            return;
        }


        // 【判断GPS是否打开】
        if (!CommonUtils.checkGPS(ctx)) {
            // Without GPS the upload is abandoned; the positive button only opens the system
            // settings, and the user has to tap submit again afterwards.
            new AlertDialog.Builder(ctx).setMessage(R.string.MoreInformSuggestCommonActivity_ninweikaiqiGPSdingweixitong)
                    .setPositiveButton(R.string.MoreInformSuggestCommonActivity_qianwangkaiqi, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            CommonUtils.openGpsSetting(ctx);
                        }
                    }).setNegativeButton(R.string.MoreInformSuggestCommonActivity_quxiao, null).show();
            closeProgressDialog();
            return;
        }

        // The re-saved local file, not the original camera or gallery URI, is what gets uploaded.
        String uploadFile = imagePath;

        String urlRequest = API.UPLOAD_FILE_URL;
        NetUtils.buildParams();
        UploadFile uf = new UploadFile(uploadFile, urlRequest, new UploadFile.OnUploadResultListener() {

            @Override
            public void success(String result) {
                if (Looper.myLooper() != Looper.getMainLooper()) { // called on UploadFile's thread: the UI work runs on the main thread
                    // On the re-posted call the looper check passes, so the body below runs once,
                    // on the main thread.
                    runOnUiThread(new Runnable() { public void run() { success(result); } });
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    logger.info("上传图片返回结果：" + result);
                    //处理结果
                    if (json.has("success")) {
                        boolean success = json.getBoolean("success");
                        if (success) {
                            Gson gson = new Gson();
                            String data = json.getString("data");
                            // The "data" field must be a JSON array of strings; for example,
                            // ["a.jpg","b.jpg"] gives submitLost("a.jpg"), and any further URLs
                            // are ignored.
                            List<String> imgList = gson.fromJson(data, new TypeToken<List<String>>() {
                            }.getType());
                            if (imgList.size() > 0) {
                                String imgUrl = imgList.get(0);
                                submitLost(imgUrl);
                            } else {
                                // An empty URL list closes the dialog and reports failure, because
                                // submitLost would never run to close it.
                                closeProgressDialog();
                                showDialogFromBase(getString(R.string.MoreInformSuggestCommonActivity_tupiantijiaoshibai), false);
                            }
                        } else {

                            // When success is false, the server's "message" text is shown in a
                            // dialog after the progress dialog closes.
                            String msg = json.getString("message");
                            closeProgressDialog();
                            showDialogFromBase(msg, false);
                        }
                    }

                } catch (JSONException e) {
                    logger.info("上传图片请求服务器失败：" + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(final String errMsg) {
                // The failure callback closes the dialog and then posts the toast to the main
                // thread, since this callback may arrive on UploadFile's thread.
                closeProgressDialog();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(ctx, errMsg, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
        // start() returns immediately; the result reaches the activity only through the listener
        // above.
        uf.start();
    }

    //————————————————————————————异步请求代码--↓↓↓--———————————————

    /**提交意见建议*/
    protected void submitSuggest() {
        // Both the title and the content must be non-empty; validation runs before the dialog
        // opens, so the early return has nothing to close.
        String title = titleEt.getText().toString();
        String content = contentEt.getText().toString();
        if (content.equals("") || title.equals("")) {
            Toast.makeText(ctx, R.string.MoreInformSuggestCommonActivity_qingshurubiaoti, Toast.LENGTH_SHORT).show();
            return;
        }

        String url = API.SUGGEST_URL;
        //构建参数
        Map<String, String> map = NetUtils.buildParams();
        map.put("title", title);
        map.put("content", content);

        showProgressDialog(getString(R.string.MoreInformSuggestCommonActivity_tijiaozhong));

        submitRequest(url, map);

    }

    /**网络请求(失物招领，提交意见建议，投诉司机)<br>
     * @param url 请求地址
     * @param map 请求参数{@link Map}
     */
    private void submitRequest(String url, Map<String, String> map) {
        // Shared by all three forms: callers open the progress dialog, and onAfter closes it once
        // the request completes.
        OkHttpClientManager.getInstance().postAsynBackString(url, map, new MyDataCallBack<String>() {

            // onBefore does nothing here, unlike loadAllDriverInfo, which opens its dialog in this
            // hook.
            public void onBefore(Request request) {

            }

            ;

            @Override
            public void requestFailure(Request request, IOException e) {

                e.printStackTrace();
                // A transport failure shows only a generic service error string rather than the
                // exception text.
                Toast.makeText(ctx, getString(R.string.service_err), Toast.LENGTH_SHORT).show();

            }

            ;

            @Override
            public void onAfter() {
                closeProgressDialog();
            }

            ;

            @Override
            public void requestSuccess(String result) {
                // The current action is logged with the raw response so the three forms can be
                // told apart in the log.
                CommonUtils.printLogToConsole(true, "action：" + action + " 举报与建议and 失物招领-提交：" + result);

                try {
                    JSONObject json = new JSONObject(result);
                    //回调处理
                    if (json.has("success")) {
                        boolean success = json.getBoolean("success");
                        if (success) {
                            //提交成功
                            showDialogToClose(getString(R.string.MoreInformSuggestCommonActivity_tijiaochenggong));
                        } else {
                            String msg = json.getString("message");
                            //登录超时处理
                            if (checkLoginTimeout(msg, "MoreInformSuggestCommonActivity")) return;
                            Toast.makeText(ctx, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**从服务器获取司机信息(获取所有的司机信息)*/
    private void loadAllDriverInfo() {

        String url = API.DRIVER_INFO_LIST_URL;
        Map<String, String> map = NetUtils.buildParams();

        OkHttpClientManager.getInstance().postAsynBackString(url, map, new MyDataCallBack<String>() {
            public void onBefore(Request request) {
                // The driver list request opens its own dialog in onBefore, because initInform
                // calls this without opening one.
                showProgressDialog(getString(R.string.MoreInformSuggestCommonActivity_jiazaishujuzhong));
            }

            ;

            @Override
            public void requestFailure(Request request, IOException e) {
                e.printStackTrace();
                // On failure drivers stays null and the spinner stays empty, so submitInform
                // rejects with position -1.
                Toast.makeText(ctx, R.string.MoreInformSuggestCommonActivity_wangluoyichang, Toast.LENGTH_SHORT).show();
            }

            ;

            public void onAfter() {
                // 关闭dialog
                closeProgressDialog();
            }

            ;

            @Override
            public void requestSuccess(String result) {
                CommonUtils.printLogToConsole(true, "举报与建议-司机列表：" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("success")) {
                        boolean success = json.getBoolean("success");
                        if (success) {
                            String data = json.getString("data");
                            Gson gson = new Gson();
                            // The parsed list replaces drivers, and bindDataToSpinner then inserts
                            // the prompt row into this same list.
                            drivers = gson.fromJson(data, new TypeToken<List<Driver>>() {
                            }.getType());
                            bindDataToSpinner();

                        } else {
                            Toast.makeText(ctx, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**数据绑定到spinner*/
    protected void bindDataToSpinner() {
        // The prompt entry sets only true_name, and inserting it at index 0 shifts every real
        // driver by one, so spinner position i always matches drivers.get(i).
        Driver driver = new Driver();
        driver.setTrue_name(getString(R.string.MoreInformSuggestCommonActivity_qingxuanzebeijubaoren));
        drivers.add(0, driver);

        // ArrayAdapter shows each Driver through its toString() in the single-TextView item
        // layout.
        ArrayAdapter<Driver> adapter = new ArrayAdapter<>(ctx, R.layout.item_single_textview, drivers);
        userSpn.setAdapter(adapter);
    }


    @Override
    protected void onDestroy() {
        // removeAct runs before super.onDestroy, pairing with the addAct call in onCreate.
        removeAct(this);
        super.onDestroy();
    }

}
