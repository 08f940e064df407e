/*
 * Supplies shared behaviour for the app's screens. During onCreate it registers with EventBus,
 * reads the shared Configs and a per-class logger, builds two progress dialogs and a Handler,
 * starts the background services and registers a receiver for the "loginOutReceiver" broadcast.
 * Subclasses then call the protected helpers for dialogs, titles, login-timeout checks and service
 * URL changes. Logout and timeout paths reset global flags in CustomApp, clear the push alias and
 * open LoginActivity. The TTS engine download sends progress through the Handler to the loading
 * dialog, opens the package installer, and reinitialises local synthesis when a package-added
 * broadcast arrives.
 */
package com.ralsaria.bncx.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.ralsaria.bncx.API;
import com.ralsaria.bncx.App;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.Configs;
import com.ralsaria.bncx.entity.MessageBean;
import com.ralsaria.bncx.entity.TTS;
import com.ralsaria.bncx.service.BaiduLocationService;
import com.ralsaria.bncx.service.LocationLoopService;
import com.ralsaria.bncx.service.MyMqttService;
import com.ralsaria.bncx.service.PushListenService;
import com.ralsaria.bncx.service.TtsOrderService;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.SPUtils;
import com.ralsaria.bncx.utils.baidutts.BaiduSyntherizer;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;
import com.ralsaria.bncx.utils.originalsynthesis.OriginalSynthesisHelper;
import com.ralsaria.bncx.view.LocationDialogAct;
import com.ralsaria.bncx.view.ProgressLoadingDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.apache.log4j.Logger;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses must call super.onCreate first, because ctx, logger, sysConfig, both dialogs and
 * handler are only assigned there and stay null before it.
 */
public class BaseActivity extends InstrumentedActivity {
    private static final String TAG = "BaseActivity";
    private ProgressDialog proDialog = null;
    private ProgressLoadingDialog progressLoadingDialog = null;
    public Context ctx = null;
    protected Logger logger = null;
    protected Configs sysConfig = null;
    /**
     * The instance is kept so that onDestroy unregisters the same receiver object that
     * registBroadCast registered.
     */
    private LoginOutReceiver loginOutReceiver = null;//退出登陆后重新登陆
    /**
     * Time in milliseconds of the last service start, used by checkOrStartServices for throttling.
     * It starts at 0, so the first call on each new instance always passes.
     */
    private long lastTime = 0;
    /**
     * Used only by currentTimeMillis; it gives 24-hour timestamps ordered year, month, day, hour,
     * minute, second.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Replaced each time registerInstallReceiver runs.
     */
    private InstallReceiver mInstallReceiver;
    private String string;
    private BaiduSyntherizer synthesizer;
    /**
     * Assigned at the end of onCreate. The download listener posts progress through it so that
     * setProgressLoading runs on the looper this Handler is bound to.
     */
    private Handler handler;

    /**
     * The receiver is registered as not exported, so broadcasts from other apps with this action
     * are ignored. Every live BaseActivity registers its own receiver, so one broadcast runs
     * loginOut in each of them.
     */
    private void registBroadCast() {
        loginOutReceiver = new LoginOutReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("loginOutReceiver");
        ContextCompat.registerReceiver(this, loginOutReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The fullscreen flag is set before super.onCreate, and so before any subclass sets its
        // content view.
        if (CustomApp.FULL_SCREEN_SWITCH_ON) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }


        super.onCreate(savedInstanceState);
        ctx = this;
        // EventBus only accepts a class that has at least one @Subscribe method; the empty onEvent
        // below meets that need. onDestroy removes the registration.
        EventBus.getDefault().register(this);


        sysConfig = CustomApp.getInstance().getConfigs();
        logger = Logger.getLogger(this.getClass());


        // This default message stays until showProgressDialog(String) replaces it; the replacement
        // then also holds for later calls that pass no message.
        proDialog = new ProgressDialog(this);
        proDialog.setMessage(getString(R.string.BaseActivity_zhengzaihuoqushuju));
        proDialog.setCancelable(false);

        progressLoadingDialog = new ProgressLoadingDialog(this);
        progressLoadingDialog.setCancelable(false);
        // Only the negative button does anything (it dismisses the dialog); the positive callback
        // is empty.
        progressLoadingDialog.setOnClickBottomListener(new ProgressLoadingDialog.OnClickBottomListener() {

            @Override
            public void onNegtiveClick() {
                progressLoadingDialog.dismiss();
            }

            @Override
            public void onPositiveClick(String s, String s1, String s2, String s3) {

            }
        });
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // This also runs from onResume, which follows onCreate at once. The 2-second throttle
        // makes that second call skip restarting the services.
        checkOrStartServices();
        registBroadCast();
        // A Handler created without a Looper binds to the looper of the creating thread, which in
        // onCreate is the main thread. Messages with what 0 carry a progress value in arg1.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    setProgressLoading(msg.arg1);
                }
                super.handleMessage(msg);
            }
        };
    }


    @Override
    protected void onResume() {
        super.onResume();
        checkOrStartServices();
    }

    @Override
    protected void onDestroy() {
        // Any exception from unregisterReceiver is swallowed, for example when the receiver is no
        // longer registered.
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        if (loginOutReceiver != null) {
            try {
                unregisterReceiver(loginOutReceiver);
            } catch (Exception e) {

            }

        }
    }

    /**
     * @Title: checkOrStartServices
     * @description-en: check services and start it
     */
    protected void checkOrStartServices() {
        // Example: calls at 1000 ms and 2500 ms after lastTime was set at 1000 give a gap of 1500,
        // so the second call is skipped; a call at 3100 gives 2100 and starts the services again.
        if (System.currentTimeMillis() - lastTime > 2 * 1000) {
            lastTime = System.currentTimeMillis();

            startService(new Intent(ctx, LocationLoopService.class));
            // The location service is started if either the built-in App.MAP or the saved
            // App.UES_MAP preference equals App.BAIDU_MAP.
            if (TextUtils.equals(App.MAP, App.BAIDU_MAP) || TextUtils.equals(SPUtils.getString(App.UES_MAP), App.BAIDU_MAP)) {
                startService(new Intent(ctx, BaiduLocationService.class));
            }
            //推送消息监听服务
            startService(new Intent(ctx, PushListenService.class));
            //订单语音播报服务
            startService(new Intent(ctx, TtsOrderService.class));
            // Unlike the services above, MyMqttService is started through its own static helper,
            // which receives this activity.
            MyMqttService.startService(this);
        }

    }

    /**
     * Brief show bar progress dialog and without progress information,default
     * message
     * Details show bar progress dialog and without progress information,default
     * message
     *
     * @param title
     */
    protected void showProgressLoadingDialog(String title) {
        // The literal "apk" is a sentinel that picks the APK title. Any other value, null included
        // (TextUtils.equals then returns false), is shown as the TTS title. downTTSApk passes a
        // long message, so it always takes the TTS branch.
        if (TextUtils.equals(title, "apk")) {
            progressLoadingDialog.show();
            progressLoadingDialog.setAPKTitle();
        } else {
            progressLoadingDialog.show();
            progressLoadingDialog.setTTSTitle(title);
        }


    }

    /**
     * Brief close bar progress dialog and without progress information,default
     * message
     * Details close bar progress dialog and without progress information,default
     * message
     */
    protected void closeProgressLoadingDialog() {
        // The isShowing check means a second close from the success or failure path does nothing.
        if (progressLoadingDialog.isShowing()) {
            progressLoadingDialog.dismiss();
        }
    }

    /**
     * Brief  file download progress callback
     * Details file download progress callback
     */
    protected void setProgressLoading(int num) {
        // The value is passed to the dialog unchanged; the handler calls this with arg1 from
        // progress messages.
        progressLoadingDialog.setProgress(num);
    }


    protected void showProgressDialog() {
        proDialog.show();
    }

    protected void closeProgressDialog() {
        // The isDestroyed check stops a late network onAfter callback from dismissing a dialog
        // whose activity is already destroyed.
        if (proDialog.isShowing() && !isDestroyed()) {
            proDialog.dismiss();
        }
    }

    protected void showProgressDialog(String msg) {
        proDialog.setMessage(msg);
        showProgressDialog();
    }

    /**
     * Each value is written both to the static API fields and to preferences. SERVICE_URL is set
     * before refreshAPIs so that the refresh reads the new base.
     */
    protected void setServiceUrl(String url, String url2, String url3) {
        API.SERVICE_URL_PREFERRED = url;
        API.SERVICE_URL_SPARE = url;
        API.MPUSH_SERVICE_URL = url2;
        API.LOCATION_SERVICE_URL = url3;

        SPUtils.putString("SERVICE_URL_PREFERRED", url);
        SPUtils.putString("SERVICE_URL_SPARE", url);
        SPUtils.putString("MPUSH_SERVICE_URL", url2);
        SPUtils.putString("LOCATION_SERVICE_URL", url3);

        API.SERVICE_URL = url;
        API.refreshAPIs();
    }

    /**
     * Nothing is shown once the activity is finishing. The negative button does nothing, the
     * positive button exits the app, and the neutral button restarts the app.
     */
    public void showRestartDialog() {
        if (!isFinishing()) {
            final AlertDialog dialog = new AlertDialog.Builder(this).setMessage("请选择")
                    .setNegativeButton(R.string.act_check_permission_quxiao, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setPositiveButton(R.string.BaseActivity_guanbi, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CustomApp.getInstance().exit();
                        }
                    }).setNeutralButton(R.string.BaseActivity_chongqi, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The restart intent is handed to the system before the process is
                            // killed, so ListenOrderActivity opens in a cleared new task inside a
                            // fresh process. The process exits with status 10.
                            Intent intent = new Intent(ctx, ListenOrderActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(intent);
                            Process.killProcess(Process.myPid());
                            System.exit(10);
                        }
                    }).create();

            // Dialog buttons only exist after the dialog is shown, so they are styled in
            // OnShowListener; getButton called before show would return null.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialogInter) {
                    //设置按钮的样式
                    Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    button.setBackgroundResource(R.drawable.gray_selector);

                    button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setBackgroundResource(R.drawable.lock_selector);

                    button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    button.setBackgroundResource(R.drawable.orange_selector);

                }
            });
            dialog.show();
        }

    }

    /**
     * Brief show message dialog
     * Details the activity is finished when the dialog is confirmed
     *
     * @param msg
     */
    protected void showDialogToClose(String msg) {
        // Only this wrapper checks isFinishing; showDialogFromBase shows its dialog without that
        // check.
        if (!isFinishing()) {
            showDialogFromBase(msg, true);
        }
    }

    /**
     * Brief show message dialog
     * Details when isclose is true, the activity is finished on confirm
     *
     * @param msg
     * @param isclose
     */
    protected void showDialogFromBase(final String msg, final boolean isclose) {
        // The dialog can still be dismissed with back, and then finish is never called even if
        // isclose is true.
        new AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton(R.string.BaseActivity_queding, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isclose) {
                            finish();
                        }
                    }
                }).show();
    }


    /* 设置标题 */
    protected void setTitle(String title) {
        // The layout must contain nav_title_back_iv and nav_title_title, or the lookups return
        // null and this method throws. Because a String argument is more specific than
        // CharSequence, calls that pass a String pick this overload rather than Activity.setTitle.
        ImageView im_back = ((ImageView) findViewById(R.id.nav_title_back_iv));
        ((TextView) findViewById(R.id.nav_title_title)).setText(title);
        im_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 加入到Activity管理栈.
     **/
    protected void addAct(Activity actContext) {
        // The same activity must later be passed to removeAct, or it stays in CustomApp's
        // collection.
        CustomApp.addActivity(actContext);
    }

    /**
     * 移除Activity管理栈.
     **/
    protected void removeAct(Activity actContext) {
        CustomApp.removeActivity(actContext);
    }

    /**
     * 检测是否登录超时
     */
    protected boolean checkLoginTimeout(String text, String from) {
        // text must not be null, and it must match the login_timeout string exactly. If already
        // logged out, the method returns true at once, so callers stop their work without a second
        // redirect.
        if (text.equals(getString(R.string.login_timeout))) {
            if (!AppUtils.getLoginState()) {
                return true;
            }

            CommonUtils.printLogToConsole("登录超时：from：" + from);
            logger.info("登录超时：from：" + from);

            AppUtils.getDriverId();
            JPushInterface.setAlias(BaseActivity.this.ctx, "", null);
            AppUtils.saveLoginState(false);
            CustomApp.isCanListenOrder = false;
            CustomApp.isEmptyCar = false;
            CustomApp.isWorking = false;

            // 关闭所有Activity后再跳转到登录界面
            CustomApp.closeAllActivity(true);
            Toast.makeText(CustomApp.getContext(), R.string.BaseActivity_dengluchaoshi, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(CustomApp.getContext(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tag_is_ban_auto_login", false);
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Runs when the logout broadcast arrives. In order, it disconnects MQTT, unbinds push, clears
     * the push alias, clears the order collections, resets the global flags and preferences,
     * closes the activities, and opens LoginActivity with automatic login banned and exitMessage
     * attached.
     */
    public void loginOut(String exitMessage) {
        AppUtils.getDriverId();
        // If disconnect throws MqttException, the client is not cleared and lock is not set,
        // because both steps share this try block.
        try {
            if (MyMqttService.getMqttAndroidClient() != null) {
                MyMqttService.getMqttAndroidClient().disconnect();
            }
            MyMqttService.setMqttAndroidClient(null);
            MyMqttService.lock = true;
        } catch (MqttException e) {
            e.printStackTrace();
        }
        CustomApp.mpushUnbindUser();

        JPushInterface.setAlias(BaseActivity.this.ctx, "", null);

        // In MODE 1 only newOrdersFor3Minutes is cleared, under its own monitor. Otherwise three
        // collections are cleared under the monitor of orderStatuChangeds, so other code touching
        // them must hold that same monitor.
        if (CustomApp.MODE == 1) {
            synchronized (CustomApp.newOrdersFor3Minutes) {
                CustomApp.newOrdersFor3Minutes.clear();
            }
        } else {
            synchronized (CustomApp.orderStatuChangeds) {
                CustomApp.ordersQueue.clear();
                CustomApp.orderStatuChangeds.clear();
                CustomApp.ordersFor3Minutes.clear();
            }
        }


        AppUtils.saveLoginState(false);
        CustomApp.isCanListenOrder = false;
        CustomApp.isEmptyCar = false;
        CustomApp.isWorking = false;
        CustomApp.cleanAllPref();

        CustomApp.getInstance().exit2();
        CustomApp.acts.clear();
        Intent intent = new Intent(CustomApp.getContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Automatic login is banned here, unlike the timeout paths, and the exit message is passed
        // to the login screen.
        intent.putExtra("tag_is_ban_auto_login", true);
        intent.putExtra("message", exitMessage);
        startActivity(intent);
    }

    /**
     * Unlike the two-argument overload, this one also clears CustomApp.isLogin and leaves
     * isEmptyCar and isWorking untouched. It shows a different toast, starts LoginActivity without
     * CLEAR_TOP, and logs only when the user is already logged out.
     */
    protected boolean checkLoginTimeout(String text) {
        if (text.equals(getString(R.string.login_timeout))) {
            if (!AppUtils.getLoginState()) {
                logger.info("检查是否登录超时 登录超时");
                return true;
            }
            AppUtils.getDriverId();
            JPushInterface.setAlias(BaseActivity.this.ctx, "", null);
            CustomApp.isLogin = false;
            CustomApp.isCanListenOrder = false;
            AppUtils.saveLoginState(false);
            CustomApp.closeAllActivity(true);
            Toast.makeText(CustomApp.getContext(), R.string.BaseActivity_dengluchaoshiqingchongshi, Toast.LENGTH_LONG).show();

            Intent intent = new Intent(CustomApp.getContext(), LoginActivity.class);
            intent.putExtra("tag_is_ban_auto_login", false);
            startActivity(intent);
            return true;
        }
        return false;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A result of 0 counts as success. Any other code is written to logcat and to the log4j
     * logger, together with the method name.
     */
    private void checkResult(int result, String method) {
        if (result != 0) {
            Log.e("tag_baidu_ai_tts-->>BaseActivity", "error code :" + result + " method:" + method + ", 错误码文档:http://yuyin.baidu" +
                    ".com/docs/tts/122 ");
            logger.info("语音合成出现错误：" +  "error code :" + result + ", method:" + method + ", 错误码文档:http://yuyin.baidu" +
                    ".com/docs/tts/122 ");
        }
    }

    //获取本应用程序的图标
    public int getAppLogo() {
        // The app's own package is looked up by its literal name. The method returns its logo
        // resource id, which is 0 when no logo is set or the lookup fails.
        PackageManager pm = App.getContext().getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.ralsaria.bncx", 0);
            return applicationInfo.logo;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Works like getAppLogo, but returns the icon resource id, or 0 on failure.
     */
    public int getAppIcon() {
        PackageManager pm = App.getContext().getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.ralsaria.bncx", 0);
            return  applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * If CALL_PHONE is not granted, the method requests it with code 1 and does not dial, so the
     * user has to call again after granting. The result goes to that activity's
     * onRequestPermissionsResult.
     */
    public static void call(Activity activity, String num) {
        Intent intent = new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:" + num));
        if (PermissionChecker.checkSelfPermission(App.getContext(), Manifest.permission.CALL_PHONE) != PermissionChecker.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE},
                    1);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled, the same code call() uses. If the result arrays are
        // empty or any permission is denied, LocationDialogAct opens with isLoadPermission and
        // canCancle set to true.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    boolean isreGrant = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (!(grantResults[i] == PackageManager.PERMISSION_GRANTED)) {
                            isreGrant = false;
                            break;
                        }
                    }

                    if (isreGrant) {
                        return;
                    }
                    Intent intent = new Intent(ctx, LocationDialogAct.class);
                    intent.putExtra("isLoadPermission", true);
                    intent.putExtra("canCancle", true);
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(ctx, LocationDialogAct.class);
                    intent.putExtra("isLoadPermission", true);
                    intent.putExtra("canCancle", true);
                    startActivity(intent);
                }

            }

        }
    }

    /**
     * If the package is not installed, the method returns without a message. Otherwise it launches
     * the first launcher activity the package manager lists for that package.
     */
    public void doStartApplicationWithPackageName(String packagename, Context ctx) {

        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        PackageInfo packageinfo = null;
        try {
            packageinfo = ctx.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return;
        }

        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历

        List<ResolveInfo> resolveinfoList = ctx.getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageName = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName, className);

            // NEW_TASK is set because ctx may be a non-activity context, which cannot start an
            // activity without it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);
            ctx.startActivity(intent);
        }
    }

    /**
     * v must already have LayoutParams, or the next line throws. The sizes are pixels or the
     * MATCH_PARENT and WRAP_CONTENT constants.
     */
    public static void setViewSize(View v, int w, int h) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = w;
        lp.height = h;
        v.setLayoutParams(lp);
    }

    /**
     * resolveActivity checks that a settings screen exists before it is started. Subclasses can
     * see the return in onActivityResult under request code 250.
     */
    public void toAppSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
        ComponentName cn = intent.resolveActivity(getApplicationContext().getPackageManager());
        if (cn != null) {
            startActivityForResult(intent, 250);
        }
    }

    /**
     * The download always saves to TTS.apk in AppUtils.APP_PATH_APK_FILE, replacing any earlier
     * file. Progress goes through handler, success opens the installer, and failure closes the
     * dialog and shows a toast.
     */
    public void downTTSApk(final TTS tts) {
        String url = tts.getUrl();
        //下载文件透明窗
        showProgressLoadingDialog("您的手机系统没有本地中文引擎,将自动下载语音合成引擎,请稍等,下载完成后即可正常使用---" + tts.getName());
        String dest = AppUtils.APP_PATH_APK_FILE + "TTS.apk";
        OkHttpClientManager mOkHttpClientManager = OkHttpClientManager.getInstance();
        mOkHttpClientManager.download(url, dest, new OkHttpClientManager.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                //关闭文件下载透明窗
                closeProgressLoadingDialog();
                try {
                    // The install receiver is registered before the installer starts, so the
                    // PACKAGE_ADDED broadcast for the new engine is not missed.
                    registerInstallReceiver(ctx);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    File apkFile = new File(file.getAbsolutePath());
                    //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
                    Uri uri = FileProvider.getUriForFile(BaseActivity.this, "com.ralsaria.bncx.fileprovider", apkFile);
                    // 设置安装的路径
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDownloading(int progress) {
                // Message.obtain takes a message from the shared pool instead of allocating a new
                // one.
                Message msg = Message.obtain();
                msg.what = 0;
                msg.arg1 = progress;
                handler.sendMessage(msg);
            }

            @Override
            public void onDownloadFailed(Exception e) {
                closeProgressLoadingDialog();
                Toast.makeText(ctx, "下载异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * The receiver is registered on the context passed in; downTTSApk passes ctx.
     */
    public void registerInstallReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        mInstallReceiver = new InstallReceiver();
        // PACKAGE_ADDED intents carry a package: data URI, and a filter with no data scheme would
        // not match them.
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addDataScheme("package");
        context.registerReceiver(mInstallReceiver, intentFilter);
    }

    public class InstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getDataString();
                // The data string has the form "package:name", so cutting after the first colon
                // turns "package:com.example.tts" into "com.example.tts". Whatever package
                // triggers the broadcast is then saved as the TTS preference.
                packageName = packageName.substring(packageName.indexOf(":") + 1);
                logger.info("tag_lcoal_tts-->>BaseActivityTextToSpeech 语音引擎安装成功： " + packageName);
                Log.i("tag_lcoal_tts-->>BaseActivity", "TextToSpeech 语音引擎安装成功： " + packageName);
                SPUtils.putString("TTS", packageName);

                // 重新初始化本地语音合成
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OriginalSynthesisHelper.isInitOnec = false;
                        OriginalSynthesisHelper.getInstance().init(CustomApp.getContext());
                    }
                }).start();
            }
        }

    }

    /**
     * Posts the common parameters from NetUtils.buildParams to API.PROMOTE_PASSENGER_ICBC_URL. The
     * progress dialog spans the request through onBefore and onAfter; success only logs the
     * response, and failure shows the service_err dialog, which finishes the activity on confirm.
     */
    public void ICBC() {
        String url = API.PROMOTE_PASSENGER_ICBC_URL;
        Map<String, String> params = NetUtils.buildParams();

        OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
            @Override
            public void onBefore(Request request) {
                showProgressDialog();
            }

            @Override
            public void requestSuccess(String response) {
                logger.info(response);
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


    public String currentTimeMillis() {
        // Formats the current time with simpleDateFormat's pattern.
        return simpleDateFormat.format(System.currentTimeMillis());
    }

    /**
     * The empty body is what makes the EventBus.register call in onCreate valid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageBean messageBean) throws InterruptedException {


    }

    /**
     * For a matching action, builds a payment-info dialog from the intent extras (numbers default
     * to 0) that cannot be cancelled. The "method" extra must be present or the comparison throws;
     * state 1 picks the success text. Confirming re-broadcasts the values to the SubmitPayActivity
     * Pay_Result action, with method already turned into display text.
     */
    public class ShowPayDialogReceiver extends BroadcastReceiver {
        public static final String ACTION_SHOW_PAY_DIALOG = "com.ralsaria.bncx.activity.BaseActivity.ShowPayDialog";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ShowPayDialogReceiver.ACTION_SHOW_PAY_DIALOG)) {
                final String no = intent.getStringExtra("no");
                final int state = intent.getIntExtra("state", 0);
                final int id = intent.getIntExtra("id", 0);
                final String method = (intent.getStringExtra("method").equals("weixin")) ? getString(R.string.BaseActivity_weixin) : getString(R.string.BaseActivity_qita);
                final double price = intent.getDoubleExtra("price", 0);

                String str_state = (state == 1) ? getString(R.string.BaseActivity_zhifuchenggong) : getString(R.string.BaseActivity_zhifushiibai);

                View inflate = LayoutInflater.from(BaseActivity.this.ctx).inflate(R.layout.dialog_pay_info, null);
                ((TextView) inflate.findViewById(R.id.dialog_pay_info_state)).setText(str_state);
                ((TextView) inflate.findViewById(R.id.dialog_pay_info_no)).setText(getString(R.string.BaseActivity_liushuihao) + no);
                ((TextView) inflate.findViewById(R.id.dialog_pay_info_type)).setText(getString(R.string.BaseActivity_zhifufangshi) + method);
                ((TextView) inflate.findViewById(R.id.dialog_pay_info_no)).setText(getString(R.string.BaseActivity_zhifujine) + price + getString(R.string.BaseActivity_yuan));
                new AlertDialog.Builder(BaseActivity.this.ctx).setTitle(R.string.BaseActivity_zhifujieguo)
                        .setCancelable(false)
                        .setView(inflate)
                        .setPositiveButton(R.string.BaseActivity_queding, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent("com.ralsaria.bncx.activity.SubmitPayActivity.Pay_Result");
                                i.putExtra("no", no);
                                i.putExtra("id", id);
                                i.putExtra("state", state);
                                i.putExtra("method", method);
                                i.putExtra("price", price);
                                CustomApp.getContext().sendBroadcast(i);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Passes the "message" extra, which may be null, to loginOut.
     */
    private class LoginOutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("loginOutReceiver")) {
                String message = intent.getStringExtra("message");
                loginOut(message);
            }
        }
    }


}
