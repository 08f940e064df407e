/*
 * Runs the app's splash screen, which walks one chain of steps before leaving for login or the
 * privacy statement. onResume checks the network and runtime permissions, then checkUpdate fetches
 * the server config. It falls back once to the spare server on failure and hands the result to
 * configSetting, which checks the version, picks the map type and starts the clock comparison.
 * showLoginActivity runs only when the clock check passes or the user dismisses its warning. The
 * updateChecking flag keeps onResume from starting the chain twice, and onStop clears it so a
 * later return starts over. Hidden taps on the splash image let the server addresses be edited or
 * switched.
 */
package com.ralsaria.bncx.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.ralsaria.bncx.API;
import com.ralsaria.bncx.App;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.Configs;
import com.ralsaria.bncx.entity.MessageBean;
import com.ralsaria.bncx.service.MyMqttService;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.SPUtils;
import com.ralsaria.bncx.utils.log.ConfigureLog4J;
import com.ralsaria.bncx.utils.log.CrashCatchHandler;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;
import com.ralsaria.bncx.view.LocationDialogAct;
import com.ralsaria.bncx.view.MyDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import okhttp3.Request;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash activity: it never shows its own controls, only dialogs, the hidden server switcher and a
 * download progress view, and it finishes itself once it has started the next screen or the
 * installer.
 */
public class LoadActivity extends BaseActivity {

    /**
     * Request code for the single batch of seven permissions asked for in checkPermissionS;
     * onRequestPermissionsResult only reacts to this code.
     */
    private static final int REQUEST_READ_PHONE_STATE = 1;
    private static final int REQUEST_ACCESS_LOCATION = 2;
    /**
     * Set to this activity in onCreate, which always runs before onResume uses it for JPush and
     * dialogs.
     */
    private Context ctx = null;

    private ImageView imageView;
    private Spinner spinner;
    private String[] arrayStrings;
    /**
     * Number of quick taps on the splash image; see the click listener in onCreate for how it
     * counts up and resets.
     */
    private int onclick = 0;
    private long lastTime = System.currentTimeMillis();
    /**
     * Server addresses saved by the long-press editor, read once when the activity is constructed;
     * an empty value means the built-in API or MQTT default is shown instead.
     */
    private String et1 = SPUtils.getString("SERVICE_URL_PREFERRED");
    private String et2 = SPUtils.getString("MPUSH_SERVICE_URL");
    private String et3 = SPUtils.getString("MQTT_URL");
    private String et4 = SPUtils.getString("LOCATION_SERVICE_URL");
    /**
     * Shortest time in milliseconds the splash stays visible, measured from startTime by
     * showLoginActivity.
     */
    private long loadTime = 3000;
    private String operatorNo = "46001";
    private String operatorName = CustomApp.getContext().getString(R.string.LoadActivity_zhongguoliantong);
    private boolean timeDialogIsShowing = false;//时间错误对话框是否正在显示,避免重复弹出时间有误对话框
    /**
     * Set once checkUpdate has passed its parameter check and sent the config request; cleared on
     * an error reply, on final connection failure, and in onStop.
     */
    private boolean updateChecking = false;//启动检查流程是否正在进行,避免onResume重复发起

    //启动时间，用于计算启动页的最短显示时长
    private long startTime = System.currentTimeMillis();

    @Override
    protected void onResume() {
        super.onResume();
        //统计时长
        JPushInterface.onResume(ctx);
        // The permission result callback arrives before this onResume and may already have started
        // checkUpdate, so returning here avoids a second config request.
        if (updateChecking) {
            return;
        }
        // Without a network, the permission and config steps never run; the dialog shown is the
        // only way out of this screen.
        if (CommonUtils.checkNet(this)) {
            checkPermissionS();
        } else {
            showDialogToClose(getString(R.string.LoadActivity_meiyoulianjiedaowangluo));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置没有title，注意，要在setContentView之前调用
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The old layout has an optional background image and logo, each hidden unless CustomApp
        // turns it on; the newer layout needs no setup here.
        if (CustomApp.LOAD_ACT_SHOW_OLD_LAYOUT == true) {
            setContentView(R.layout.act_load_old);
            ImageView imageView = (ImageView) findViewById(R.id.act_load_back_iv);
            if (CustomApp.LOAD_ACT_BACK_IMG_ID != 0) {
                imageView.setImageResource(CustomApp.LOAD_ACT_BACK_IMG_ID);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }

            ImageView imageLogo = (ImageView) findViewById(R.id.act_main_logo_iv);
            imageLogo.setImageResource(getAppLogo());
            if (CustomApp.LOAD_ACT_SHOW_LOGO == true) {
                imageLogo.setVisibility(View.VISIBLE);
            } else {
                imageLogo.setVisibility(View.GONE);
            }
        } else {
            setContentView(R.layout.act_load);
        }
        ctx = LoadActivity.this;
        // Every launch starts on the preferred server, even if an earlier run fell back to the
        // spare one.
        API.changeServiceToPreferred();

        //接收更新进度信息
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    setProgressLoading(msg.arg1);
                }
                super.handleMessage(msg);
            }
        };

        //进入启动页面先清空定位信息队列
        CustomApp.locationInfoQueue.clear();

        //切换 服务器地址 长按启动图
        imageView = (ImageView) findViewById(R.id.image);
        // Long press opens an editor for the four server addresses. Each field shows the saved
        // value, or the built-in default if none was saved when the activity was created.
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final MyDialog dialog = new MyDialog(LoadActivity.this);
                // Once a field holds a value, a later long press reads it from SPUtils again, so
                // an address saved by an earlier confirm in this same session shows up in the
                // editor.
                if (TextUtils.isEmpty(et1)) {
                    et1 = API.SERVICE_URL_PREFERRED;
                } else {
                    et1 = SPUtils.getString("SERVICE_URL_PREFERRED");
                }
                if (TextUtils.isEmpty(et2)) {
                    et2 = API.MPUSH_SERVICE_URL;
                } else {
                    et2 = SPUtils.getString("MPUSH_SERVICE_URL");
                }
                if (TextUtils.isEmpty(et3)) {
                    // The two literals differ, so et3 falls back to MyMqttService.HOST here.
                    if (TextUtils.equals("ud464", "d10003")) {
                        et3 = MyMqttService.LAO_TAXI_HOST;
                    } else {
                        et3 = MyMqttService.HOST;
                    }
                } else {
                    et3 = SPUtils.getString("MQTT_URL");
                }
                if (TextUtils.isEmpty(et4)) {
                    et4 = API.LOCATION_SERVICE_URL;
                } else {
                    et4 = SPUtils.getString("LOCATION_SERVICE_URL");
                }
                dialog.setEt1(et1)
                        .setEt2(et2)
                        .setEt3(et3)
                        .setEt4(et4)
                        .setOnClickBottomListener(new MyDialog.OnClickBottomListener() {
                            @Override
                            public void onPositiveClick(String et1, String et2, String et3, String et4) {
                                setServiceUrl(et1, et2, et4);
                                SPUtils.putString("MQTT_URL", et3);
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegtiveClick() {
                                dialog.dismiss();
                            }
                        })
                        .show();
                return false;
            }
        });
        // Hidden channel picker. Each tap within 3000 ms of the previous one adds to onclick, and
        // a slower tap starts again at 1. With taps at 0, 1, 2, 3 and 4 seconds onclick reaches 5,
        // so the sixth quick tap shows the spinner.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclick > 4) {
                    spinner = (Spinner) findViewById(R.id.spinner);
                    spinner.setVisibility(View.VISIBLE);

                    // The literals are equal, so the list holds only the prompt and one channel.
                    if (TextUtils.equals("ud464", "ud464")) {
                        arrayStrings = new String[]{"请选择一个通道", "通道1"};
                    } else {
                        arrayStrings = new String[]{"请选择一个通道", "通道1", "通道2", "通道3", "通道4"};
                    }
                    //增加适配器
                    ArrayAdapter myadapter = new ArrayAdapter(LoadActivity.this, R.layout.spinner_list, arrayStrings);
                    spinner.setAdapter(myadapter);
                    //对Spinner进行监听
                    spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Any selection, including the prompt at position 0, resets the tap
                            // counter, restores the preferred server and reruns checkUpdate.
                            // Position 0 only skips the address change.
                            onclick = 0;
                            switch (position) {
                                case 0:
                                    break;
                                case 1:
                                    setServiceUrl(API.SELECT_SERVICE_URL_1, API.SELECT_MPUSH_URL_1, API.SELECT_LOCATION_SERVICE_URL);
                                    break;
                                case 2:
                                    setServiceUrl(API.SELECT_SERVICE_URL_2, API.SELECT_MPUSH_URL_2, API.SELECT_LOCATION_SERVICE_URL);
                                    break;
                                case 3:
                                    setServiceUrl(API.SELECT_SERVICE_URL_3, API.SELECT_MPUSH_URL_1, API.SELECT_LOCATION_SERVICE_URL2);
                                    break;
                                case 4:
                                    setServiceUrl(API.SELECT_SERVICE_URL_4, API.SELECT_MPUSH_URL_1, API.SELECT_LOCATION_SERVICE_URL);
                                    break;
                                default:
                                    break;
                            }
                            API.changeServiceToPreferred();
                            checkUpdate();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } else {
                    // lastTime starts at construction time, so the very first tap counts as quick
                    // if it comes within 3000 ms of launch.
                    if (System.currentTimeMillis() - lastTime < 3000) {
                        onclick = onclick + 1;
                    } else {
                        onclick = 1;
                    }
                    lastTime = System.currentTimeMillis();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates the log folders before log4j is configured and the crash handler is installed, so
     * both have somewhere to write. It needs storage permission, which is why every caller runs it
     * only after permissions are settled.
     */
    private void initLogs() {
        createLogDirs();
        //初始化log4j
        initLog4j();
        //初始化全局异常类
        CrashCatchHandler globalCatchHandler = CrashCatchHandler.getInstance();
        globalCatchHandler.init(getApplicationContext());
    }

    /**
     * 初始化log4j
     */
    private void initLog4j() {
        // log4j is set up only when CustomApp.LOG_ON is on; the crash handler is installed either
        // way.
        if (CustomApp.LOG_ON == true) {
            ConfigureLog4J.configure();
        }
    }

    private void createLogDirs() {
        Calendar calendar = Calendar.getInstance();
        // Month gets +1 because Calendar months count from 0, and no part is zero-padded, so
        // single-digit months and days give one-digit folder names.
        String date = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        // A new dated folder under the shared external storage root is created each day; the crash
        // folder has no date.
        String logPath = Environment.getExternalStorageDirectory() + "/_ralsaria_err_logs/log/" + date + "/";
        File logDir = new File(logPath);
        //如果文件夹不存在，则创建该文件夹
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        String errPath = Environment.getExternalStorageDirectory() + "/_ralsaria_err_logs/crash/";
        File errDir = new File(errPath);
        //如果文件夹不存在，则创建该文件夹
        if (!errDir.exists()) {
            errDir.mkdirs();
        }
    }

    /**
     * 删除音频文件
     */
    private void deleteAudioFiles() {
        // Clears the audio folder but keeps the entries named in the exclusion array, here the
        // single value CommonUtils.getCrtDate(0) returns.
        CommonUtils.deleteFileForExcludeFiles(AppUtils.APP_PATH_AUDIOS_FILE, new String[]{CommonUtils.getCrtDate(0)});
    }

    /**
     * 申请所需的权限
     */
    private void checkPermissionS() {
        //6.0以下则不用申请权限
        if (Build.VERSION.SDK_INT < 23) {
            // Below API 23, permissions are granted at install time, so startup goes straight to
            // logging, audio cleanup and the config request.
            initLogs();
            deleteAudioFiles();
            checkUpdate();
        } else {
            boolean cameraFlag = false;
            /**验证是否许可权限**/
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                cameraFlag = true;
            }
            boolean pingFlag = false;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                pingFlag = true;
            }
            boolean locationFlag = false;
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                locationFlag = true;
            }
            boolean telFlag = false;
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                telFlag = true;
            }
            boolean readFlag = false;
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                readFlag = true;
            }
            boolean writeFlag = false;
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                writeFlag = true;
            }

            // All six checks must pass to go on at once; if any one fails, the full list of seven
            // is asked for again in one request.
            if (!cameraFlag && !pingFlag && !locationFlag && !readFlag && !writeFlag && !telFlag) {
                initLogs();
                deleteAudioFiles();
                checkUpdate();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.CALL_PHONE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        },
                        REQUEST_READ_PHONE_STATE);
            }

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            // An empty result array means the request was interrupted without an answer, which is
            // handled the same as a refusal.
            if (grantResults.length > 0) {
                boolean isAllow = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isAllow = false;
                        break;
                    }
                }
                if (isAllow) {
                    // The granted path runs checkUpdate before deleteAudioFiles, unlike
                    // checkPermissionS and onEvent.
                    initLogs();
                    checkUpdate();
                    deleteAudioFiles();
                } else {
                    showPermissionDialog();
                }
            } else {
                showPermissionDialog();
            }
        }
    }

    /**
     * Opens the permission explanation screen and marks it as coming from startup and cancelable;
     * startup resumes when a jump_permission event arrives in onEvent.
     */
    private void showPermissionDialog() {
        Intent jumpIntent = new Intent(ctx, LocationDialogAct.class);
        jumpIntent.putExtra("isLoadPermission", true);
        jumpIntent.putExtra("canCancle", true);
        startActivity(jumpIntent);
    }

    /**
     * 响应EventBus发来的消息
     *
     * @param messageBean
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageBean messageBean) throws InterruptedException {
        // Only the jump_permission message is handled: it runs the same startup steps as a full
        // permission grant. Any other message is ignored.
        String message = messageBean.getMessage();
        switch (message) {
            case "jump_permission":
                initLogs();
                checkUpdate();
                deleteAudioFiles();
                break;
            default:
                break;
        }
    }

    /**
     * 1.获取服务器时间
     */
    private void getLocalAndServiceTimeDiff() {
        logger.info("获取服务器时间...");
        String url = API.GET_DELAY_URL;
        Map<String, String> params = NetUtils.buildParams();
        // Local time when the request is sent, used with the time on return to estimate how long
        // the reply took to travel.
        final long before = System.currentTimeMillis();//请求发出时的本地时间
        OkHttpClientManager okHttpClientManager = OkHttpClientManager.getInstance();
        okHttpClientManager.postAsynBackString(url, params, new MyDataCallBack<String>() {

            @Override
            public void requestSuccess(String response) {
                logger.info("获取服务器时间：" + response);
                try {
                    final JSONObject resJson = new JSONObject(response);
                    // Only a reply with success true goes on to the clock check; any other reply
                    // ends here without leaving the splash, while a parse error or network failure
                    // still goes on to login.
                    if (resJson.has("success") && resJson.getBoolean("success")) {
                        long service_t = resJson.getLong("data");
                        CommonUtils.printLogToConsole("service_t:" + service_t);

                        long after = System.currentTimeMillis();
                        CommonUtils.printLogToConsole("当前时间：" + after);
                        // Assumes the server stamped its time halfway through the round trip. With
                        // before 1000, after 1400 and server 1300, half the trip is 200, so the
                        // offset is 1300 + 200 - 1400 = 100 ms and the estimated server time is
                        // 1500.
                        long local_service_diff = service_t + (after - before) / 2 - after;//本地与服务器的时间差
                        CommonUtils.printLogToConsole("local_service_diff:" + local_service_diff);

                        long serviceTime = after + local_service_diff;
                        logger.info("获取服务器时间：" + serviceTime);

                        checkTimeDiff(serviceTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.info("获取服务器时间：Json解析失败");
                    showLoginActivity();
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                e.printStackTrace();
                showLoginActivity();
            }

            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void onAfter() {
            }
        });
    }

    /**
     * 2.检查系统时间与服务器时间是否一致
     *
     * @param serviceTime
     */
    private void checkTimeDiff(long serviceTime) {
        logger.info("检查与服务器时间差");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long current = System.currentTimeMillis();
        // Integer division cuts toward zero, so the difference is in whole seconds. A phone 5999
        // ms behind gives -5 and passes the check below; 6000 ms gives -6 and fails it.
        long diff = (current - serviceTime) / 1000;//秒
        logger.info("系统时间：" + formatter.format(serviceTime));//服务器时间
        logger.info("当前时间：" + formatter.format(current));//手机系统时间
        logger.info("与服务器时间差：" + diff + "秒");//手机系统时间与服务器时间差
        if (Math.abs(diff) > 5) {//1.对时间差的绝对值进行判断,正负大于5都算时间不对
            // The flag stops a second time warning from stacking on one that is still open; both
            // buttons clear it.
            if (!timeDialogIsShowing) {
                timeDialogIsShowing = true;
                new AlertDialog.Builder(ctx)
                        .setCancelable(false)
                        .setMessage(getString(R.string.LoadActivity_xitongshijianyufuwuqishijiancunzaichayi) + diff + getString(R.string.LoadActivity_miao) + getString(R.string.LoadActivity_qingxiuzhengshoujidexitongshijian))
                        .setPositiveButton(R.string.LoadActivity_qianwangshezhi, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                timeDialogIsShowing = false;
                                // Opening date settings stops this screen, and onStop then clears
                                // updateChecking, so the full check runs again on return.
                                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                ctx.startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.LoadActivity_zaibuxiegai, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                timeDialogIsShowing = false;
                                // Choosing not to change the time goes on to login even though the
                                // clock is off.
                                showLoginActivity();
                            }
                        })
                        .show();
            }
        } else {
            showLoginActivity();
        }
    }


    /**
     * 3.获取配置信息
     * 检查更新
     */
    private void checkUpdate() {
        String url = API.CONFIG_URL;
        Map<String, String> params = NetUtils.buildParams();
        // An empty parameter map is taken as missing phone-info permission. The permission screen
        // is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK, and
        // updateChecking stays false so a later onResume can try again.
        if (params.size() == 0) {
            // 无手机信息权限，跳转到权限提示页面
            Intent jumpIntent = new Intent(CustomApp.getContext(), LocationDialogAct.class);
            jumpIntent.putExtra("isLoadPermission", true);
            jumpIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            CustomApp.getContext().startActivity(jumpIntent);
            logger.info("无法获取手机信息权限 params.size() == 0");
            return;
        }
        updateChecking = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            logger.info("LoadActiviy手机信息Key = " + entry.getKey() + ",value=" + entry.getValue());
        }
        OkHttpClientManager okHttpClientManager = OkHttpClientManager.getInstance();
        okHttpClientManager.postAsynBackString(url, params, new MyDataCallBack<String>() {
            @Override
            public void requestSuccess(String response) {
                try {
                    JSONObject resJson = new JSONObject(response);
                    // A reply without a success key changes nothing and leaves updateChecking set;
                    // only an explicit false shows the server message and allows a retry.
                    if (resJson.has("success")) {
                        if (resJson.getBoolean("success")) {
                            logger.info("获取配置信息：" + resJson.getString("data"));
                            CommonUtils.printLogToConsole("获取配置信息：" + resJson.getString("data"));
                            Gson gson = new Gson();
                            Configs config = gson.fromJson(resJson.getString("data"), Configs.class);
                            CommonUtils.printLogToConsole(true, "load:" + response);
                            configSetting(config);
                        } else {
                            Toast.makeText(ctx, resJson.getString("message"), Toast.LENGTH_SHORT).show();
                            updateChecking = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    updateChecking = false;
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                e.printStackTrace();
                // The first failure moves to the spare server and calls checkUpdate again. The
                // retries stop only when API.SERVICE_URL equals API.SERVICE_URL_SPARE, at which
                // point the failure is shown and updateChecking is cleared.
                if (API.SERVICE_URL.equals(API.SERVICE_URL_SPARE)) {
                    updateChecking = false;
                    showDialog(API.SERVICE_URL + "连接失败");
                } else {
                    API.changeServiceToSpare();
                    logger.info("切换备用服务器！！！");
                    checkUpdate();
                }
            }

            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void onAfter() {
                // Runs after every reply, success or failure, so any progress dialog from
                // BaseActivity is closed whatever the outcome.
                closeProgressDialog();
            }
        });
    }

    /**
     * 显示一个dialog
     *
     * @param msg
     */
    private void showDialog(String msg) {
        // Skipped while the activity is finishing, since a dialog cannot be attached to a window
        // that is being torn down.
        if (!isFinishing()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setPositiveButton(R.string.BaseActivity_queding, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            dialog.show();
        }
    }

    /**
     * 配置信息
     *
     * @param configs
     */
    protected void configSetting(Configs configs) {

        ((CustomApp) getApplication()).setConfigs(configs);

        String configsString = new Gson().toJson(configs);//将Object转成json格式
        logger.info("获取配置信息：" + configsString);

        // Only a current version goes on; an outdated or unreadable version leaves startup waiting
        // on the dialog that validateVersion has opened.
        if (validateVersion(configs)) {
            // The literals differ, so the Baidu map is chosen and saved. Both branches then start
            // the clock check.
            if (TextUtils.equals("ud464", "d10003")) {
                App.MAP = App.GOOGLE_MAP;
                SPUtils.putString(App.UES_MAP, App.GOOGLE_MAP);
                getLocalAndServiceTimeDiff();
            } else {
                App.MAP = App.BAIDU_MAP;
                SPUtils.putString(App.UES_MAP, App.BAIDU_MAP);
                getLocalAndServiceTimeDiff();
            }
        }
    }

    /**
     * 检测版本是否升级
     *
     * @param configs
     * @return
     */
    private boolean validateVersion(Configs configs) {

        //获取当前版本号
        int currentVersion = CustomApp.getCurrentVersionCode();
        int serverVersion = 0;
        logger.info("当前版本号：" + currentVersion + "，服务器版本号：" + configs.getApp_version() + "-");
        // A missing, blank or non-numeric version leaves serverVersion at 0. For example "abc"
        // fails parsing, so the error dialog below appears and closes the app when confirmed.
        if (configs.getApp_version() != null && !configs.getApp_version().trim().equals("")) {
            try {
                serverVersion = Integer.parseInt(configs.getApp_version());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            logger.info("获取服务器版本号失败");
        }

        //检测版本是否升级
        if (serverVersion == 0) {
            new AlertDialog.Builder(ctx)
                    .setTitle(R.string.LoadActivity_tishi)
                    .setCancelable(false)
                    .setMessage(R.string.LoadActivity_jianchabanbenfashengcuowu)
                    .setNegativeButton(R.string.LoadActivity_queding, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
            return false;
        } else if (currentVersion < serverVersion) {
            showUpdateDialog(configs.getApp_resource_url());
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检测SIM卡运营商是否在支持的列表中
     *
     * @param configs 以逗号分隔的运营商代码
     * @return
     */
    private boolean checkOperator(String configs) {
        boolean isOperator = false;
        String str[] = configs.split(",");
        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = tManager.getSimOperator();
        for (int i = 0; i < str.length; i++) {
            if (IMSI.equals(str[i])) {
                isOperator = true;
                break;
            }
        }
        if (isOperator) {
            return true;
        } else {
            showDialogToClose(getString(R.string.LoadActivity_buzhichideSIMkayunyingshang));
            return false;
        }
    }

    /**
     * Opens the next screen no sooner than loadTime after the activity was created, then finishes
     * this one so Back cannot return to the splash.
     */
    private void showLoginActivity() {
        long consumingTime = System.currentTimeMillis() - startTime;
        // After 1200 ms of loading the wait is 3000 - 1200 = 1800 ms; after 4000 ms it is 0 and
        // the jump is posted at once.
        long waitTime = consumingTime < loadTime ? loadTime - consumingTime : 0;//启动页至少显示loadTime毫秒

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if ("u4d138".equals(CustomApp.CID)) {
                    SharedPreferences sp = getSharedPreferences("PrivacyStatement", 0);
                    // Only a stored 0 goes straight to login; any other value, including -1 when
                    // nothing has been saved yet, opens the privacy statement first.
                    int isAgree = sp.getInt("isAgree", -1);
                    if (isAgree == 0) {
                        Intent intent = new Intent(ctx, LoginActivity.class);
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(ctx, PrivacyStatementActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(ctx, LoginActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        }, waitTime);
    }

    /**
     * The dialog cannot be cancelled and has only an update button, so an outdated version cannot
     * get past the splash.
     */
    private void showUpdateDialog(final String downloadUrl) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.LoadActivity_jianceyouxinbanbengengxin)
                .setCancelable(false)
                .setPositiveButton(R.string.LoadActivity_gengxin, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressLoadingDialog("apk");
                        downApk(downloadUrl);
                    }
                })
                .show();
    }


    private Handler handler;

    /**
     * Needs handler, which onCreate sets up, because progress callbacks post to it. The file name
     * includes the version being replaced, so a new download for the same version writes to the
     * same path.
     */
    private void downApk(String downloadUrl) {
        String downloadFileName = AppUtils.APP_PATH_APK_FILE + "update" + CustomApp.getCurrentVersionCode() + ".apk";
        OkHttpClientManager okHttpClientManager = OkHttpClientManager.getInstance();
        okHttpClientManager.download(downloadUrl, downloadFileName, new OkHttpClientManager.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                closeProgressLoadingDialog();
                try {
                    //注册安装广播
                    registerInstallReceiver(ctx);

                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //给目标应用一个临时的读写授权
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    File apkFile = new File(file.getAbsolutePath());
                    // The authority string must match a FileProvider declared for the app, or
                    // getUriForFile throws; that exception is only caught and printed below, so
                    // the installer would not open.
                    Uri apkUri = FileProvider.getUriForFile(LoadActivity.this, "com.ralsaria.bncx.fileprovider", apkFile);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    //安装下载好的apk
                    startActivity(intent);
                    // The splash finishes only if the installer intent was started; a failed
                    // download shows a toast and leaves the screen waiting.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDownloading(final int progress) {
                Message message = Message.obtain();
                message.what = 0;
                message.arg1 = progress;
                handler.sendMessage(message);
            }

            @Override
            public void onDownloadFailed(Exception e) {
                closeProgressLoadingDialog();
                Toast.makeText(ctx, "下载异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(ctx);
    }

    @Override
    protected void onStop() {
        // Clearing the flag here lets the next onResume start the checks again, for example after
        // returning from date settings or the permission screen.
        super.onStop();
        // The system permission dialog only pauses this screen; any screen that stops it lets the
        // next onResume check again.
        updateChecking = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super.onKeyDown keeps the superclass's handling of Back
        // from running for this key on the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
