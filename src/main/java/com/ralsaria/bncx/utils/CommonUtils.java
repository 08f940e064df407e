/*
 * Static helpers for an Android app: logcat logging, waking the screen, checking network and GPS
 * state, opening location settings, formatting dates, weekdays, distances and order numbers,
 * deleting directory trees, building audio paths and URLs, and deriving an MD5-based device
 * identifier. Most methods stand alone. getNiuMa, getNiuMaOld, getUUID and MD5 form one chain that
 * concatenates hardware and telephony values and hashes them. buildAudioPath and buildAudioPathPCM
 * combine MD5 and getCrtDate to place files in per-day folders. Many helpers read resources
 * through CustomApp.getContext(), so that context must be set up before they run.
 */
package com.ralsaria.bncx.utils;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ralsaria.bncx.API;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.Order;

import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * 公共类
 * 提供公共方法
 */
public class CommonUtils {

    /**
     * Earth radius in kilometres; getDistance multiplies by it and then by 1000 to return metres.
     */
    private static double EARTH_RADIUS = 6378.137;

    /**
     * debug日志打印函数，仅在debug为true时打印
     */
    public static void printLogToConsole(boolean debug, String content) {
        // Logging is skipped entirely unless the caller passes true.
        if (!debug) {
            return;
        }
        Log.v("nidaye", "debug-> " + content);
    }

    /**
     * debug日志打印函数
     */
    public static void printLogToConsole(String content) {
        Log.v("控制台打印日志为", "debug-> " + content);
    }

    /**
     * Acquires a dim-screen wake lock with ACQUIRE_CAUSES_WAKEUP so the screen turns on, disables
     * and then re-enables the keyguard, and finally releases the wake lock before returning.
     */
    public static void openLock() {
        PowerManager pm;
        pm = (PowerManager) CustomApp.getContext().getSystemService(Context.POWER_SERVICE);

        PowerManager.WakeLock wL = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        // The 600000 ms (10 × 60 × 1000) timeout bounds the lock even if the release below is
        // never reached.
        wL.acquire(10 * 60 * 1000);
        KeyguardManager.KeyguardLock kl;
        KeyguardManager km = (KeyguardManager) CustomApp.getContext().getSystemService(Context.KEYGUARD_SERVICE);

        kl = km.newKeyguardLock("unLock");
        // disable keyguard
        kl.disableKeyguard();
        // undisable keyguard
        kl.reenableKeyguard();
        wL.release();
    }

    /**
     * 判断是否联网
     */
    public static boolean checkNet(Context context) {
        // Returns true only when the service exists and an active network reports itself
        // available; any other case returns false.
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivity
                .getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * Checks only the GPS provider, so network-based location being on still yields false.
     */
    public static boolean checkGPS(Context context) {
        LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity; if the location
     * settings screen cannot be resolved, the general settings screen is tried and a second
     * failure is silently ignored.
     */
    public static void openGpsSetting(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // 定位设置页不可用时打开系统设置
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                context.startActivity(intent);
            } catch (Exception ex2) {
            }
        }
    }

    /**
     * 获得当前日期
     */
    public static String getCrrentDay() {
        // Uses the device default time zone and locale, producing text in the yyyy/MM/dd pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        return format.format(new Date());
    }

    /**
     * 获取今天星期几
     */
    public static String getCrrentWeek() {
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and each value maps to
        // one string resource; the default branch returns null.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case 1:
                return CustomApp.getContext().getString(R.string.CommonUtils_xingqiri);
            case 2:
                return CustomApp.getContext().getString(R.string.CommonUtils_xingqiyi);
            case 3:
                return CustomApp.getContext().getString(R.string.CommonUtils_xingqier);
            case 4:
                return CustomApp.getContext().getString(R.string.CommonUtils_xingqisan);
            case 5:
                return CustomApp.getContext().getString(R.string.CommonUtils_xingqisi);
            case 6:
                return CustomApp.getContext().getString(R.string.CommonUtils_xingqiwu);
            case 7:
                return CustomApp.getContext().getString(R.string.CommonUtils_xingqiliu);
            default:
                return null;
        }
    }

    /**删除某个文件夹下除指定名称以外的所有文件和文件夹，指定名称的保留
     * @param strPath 要处理的文件夹
     * @param excludefile 要保留的名称列表
     */
    public static void deleteFileForExcludeFiles(String strPath,String[] excludefile) {
        //要处理的文件夹
        File dir = new File(strPath);
        //如果传入的路径不存在
        if (!dir.exists()) {
            // A missing path or a plain file leaves everything untouched.
            return;
        }
        //如果是文件，不去执行删除
        if (dir.isFile()) {
            return;
        }
        //如果是文件夹，删除不在保留列表中的子项
        if (dir.isDirectory()) {
            boolean isExist;
            //文件夹下的列表
            File[] files = dir.listFiles();
            //空文件夹
            if(files==null||files.length==0){
                // listFiles returns null on an I/O error, which is treated the same as an empty
                // folder.
                return;
            }
            // Only direct children are matched against the keep list, by exact name, and a kept
            // child survives with all of its contents.
            for (File file : files) {
                isExist=false;
                for(String strFolder:excludefile){
                    if(strFolder.equals(file.getName())){
                        isExist=true;
                        break;
                    }
                }
                if(!isExist){
                    // Any child not found in the keep list is removed recursively, whether it is a
                    // file or a folder.
                    deleteAllFiles(file);
                }
            }
        }
    }

    /**
     * 递归删除文件或者文件夹
     */
    public static void deleteAllFiles(File root) {
        // Deletes depth-first: children go before their parent, because File.delete only removes
        // empty directories; failed deletions are not reported.
        if(!root.exists()){
            return;
        }
        //文件
        if (root.isFile()) {
            root.delete();
            return;
        }
        //文件夹
        if (root.isDirectory()) {
            File files[] = root.listFiles();
            //空文件夹，删除
            if (files == null || files.length == 0) {
                root.delete();
                return;
            }
            for (File f : files) {
                deleteAllFiles(f);
            }
            //删除根
            root.delete();
        }
    }

    /**
     * 构建audio 下载的绝对路径
     */
    public static String buildAudioDownloadUrl(String audioPath) {
        // Any path starting with "http" (including https) is returned as is; otherwise it is
        // appended to API.RESOURCES_URL, so "a/b.mp3" becomes RESOURCES_URL + "a/b.mp3".
        if (audioPath.startsWith("http")) {
            return audioPath;
        } else {
            return API.RESOURCES_URL + audioPath;
        }
    }

    /**
     * 过滤掉括弧及其后面的内容
     */
    public static String filterBracket(String str) {
        // Cuts at the last "(" only when it sits at index 2 or later: "abc(x)" gives "abc", "a(b)"
        // is returned unchanged, and a space before the bracket is kept.
        if (str != null && str.length() >= 3) {
            int index = str.lastIndexOf("(");
            if (index > 1) {
                return str.substring(0, index);
            }
        }
        return str;
    }


    /**
     * Falls back when getNiuMaOld throws: the MD5 of getUUID() is 32 hex characters, and its last
     * 16 characters are hashed again into the final 32-character value.
     */
    public static String getNiuMa() {
        String clientNo;
        try {
            clientNo = getNiuMaOld();
        } catch (Exception e) {
            clientNo = MD5(getUUID());
            clientNo = MD5(clientNo.substring(16));
        }
        return clientNo;
    }

    /**
     * Builds five pieces in a fixed order: client number, card number, SIM-serial key, device
     * serial and model. It joins them, hashes them, inserts a marker into the digest and hashes
     * the result again. Telephony calls outside the inner try blocks can throw out of this method,
     * and getNiuMa handles that.
     */
    public static String getNiuMaOld() throws RuntimeException {
        TelephonyManager phoneMgr = (TelephonyManager) CustomApp.getContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        String deviceNo = null;
        String clientNo;
        String clientNoTag = null;
        Logger logger = Logger.getLogger("CommonUtils.java");
        // A failure of getDeviceId, such as a missing permission, is caught here and leaves
        // deviceNo null, so the finally block picks the UUID route.
        try {
            //获取系统自带的设备识别号
            clientNoTag = "系统自带方法";
            deviceNo = phoneMgr.getDeviceId();
            logger.info(clientNoTag + "，deviceNo=" + deviceNo);
        } catch (Exception e) {
            e.printStackTrace();
            logger.info("异常被捕获了：" + e.getMessage());
        } finally {
            //如果设备识别号为空，就使用自己生成的UUID
            logger.info("进入到了finally，deviceNo=" + deviceNo);
            if (deviceNo == null || deviceNo.equals("")) {
                logger.info("设备识别号为空，使用getUUID()方法重新进行获取");
                deviceNo = getUUID();
                logger.info("使用getUUID()方法，deviceNo=" + deviceNo);
                clientNo = "ralsaria888" + deviceNo;
                logger.info("使用getUUID()方法，设备识别号=" + clientNo);
                clientNoTag = "getUUID方法";
            } else {
                logger.info("设备识别号不为空，niuMa=ralsaria888，deviceNo=" + deviceNo);
                try {
                    // Drops the first 5 and last 3 characters; a 15-character id keeps 7
                    // characters. Ids shorter than 8 characters throw, and the catch falls back to
                    // the whole id.
                    clientNo = "ralsaria888" + deviceNo.substring(5, deviceNo.length() - 3);
                    logger.info("系统自带方法，设备识别号=" + clientNo);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.info("finally中异常被捕获了：" + e.getMessage());
                    clientNo = "ralsaria888" + deviceNo;
                    logger.info("finally抛异常了，直接赋值niuMa+deviceNo给设备识别号，设备识别号=" + clientNo);
                }
            }
        }

        logger.info("android：" + Build.VERSION.RELEASE + "，使用方法：" + clientNoTag + "，设备识别号：" + clientNo);

        printLogToConsole("android：" + Build.VERSION.RELEASE + "，使用方法：" + clientNoTag + "，设备识别号：" + clientNo);
        String cardNo = "nidaye!@#$%^&*()";
        // Not wrapped in try, so an exception here leaves getNiuMaOld and sends getNiuMa to its
        // fallback.
        String simNo = phoneMgr.getSubscriberId();
        logger.info("simNo：" + simNo);
        //获取卡识别号
        try {
            if (simNo != null) {
                // Drops the first 3 and last 2 characters of the subscriber id; if that fails,
                // cardNo keeps its fixed default.
                cardNo = simNo.substring(3, simNo.length() - 2) + "ralsaria888";
                logger.info("卡识别号：" + cardNo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.info("卡识别号异常被捕获了：" + e.getMessage());
        }
        //无卡时使用默认值
        String sn = "+_)(*&^%$#@!nidaye!";
        // Without a subscriber id, the fixed default sn is used instead of querying the SIM
        // serial.
        if (simNo != null) {
            sn = phoneMgr.getSimSerialNumber();
            logger.info("sn：" + sn);
        }
        try {
            // Keeps characters 8 through length−4. Any failure, including a null serial, leaves sn
            // as it was, and string concatenation below then renders null as "null".
            sn = sn.substring(8, sn.length() - 4);
        } catch (Exception e) {
            e.printStackTrace();
            logger.info("sn sub err：" + e.getMessage());
        }
        //获取卡序列号
        String snKey = "ralsaria888" + sn;
        logger.info("卡串号：" + snKey);
        //获取设备序列号
        String serialNo = Build.SERIAL;
        // Drops the first 2 and last 1 characters; this is outside any try, so a serial shorter
        // than 3 characters throws out of the method.
        serialNo = serialNo.substring(2, serialNo.length() - 1) + "ralsaria888";
        logger.info("设备串号：" + serialNo);
        //获取对应的设备型号
        String deviceModel = "ralsaria888" + Build.MODEL;
        logger.info("设备型号：" + deviceModel);

        // The result depends on both the values and their order, so reordering or reformatting any
        // piece changes every device's identifier.
        String niuMa = clientNo + cardNo + snKey + serialNo + deviceModel;
        logger.info("牛逼：" + niuMa);
        String MD5_result = MD5(niuMa);
        logger.info("MD5_result：" + MD5_result);
        //强制扭曲
        String MD5_result_1 = MD5_result.substring(0, 12) + "ralsaria888" + MD5_result.substring(9);
        logger.info("MD5_result_2：" + MD5_result_1);
        return MD5(MD5_result_1);
    }

    /**
     * 根据硬件信息生成设备UUID
     */
    public static String getUUID() {
        // Forms "35" followed by 13 digits, each the length of one Build field mod 10; for
        // example, a MODEL of "Pixel 5" contributes 7.
        String uuid = "35"
                +
                //主板
                Build.BOARD.length() % 10 +
                //Android系统定制商
                Build.BRAND.length() % 10 +
                //cpu指令集
                Build.CPU_ABI.length() % 10 +
                //设备参数
                Build.DEVICE.length() % 10 +
                //版本显示标签
                Build.DISPLAY.length() % 10 +
                //编译主机
                Build.HOST.length() % 10 +
                //版本号标签
                Build.ID.length() % 10 +
                //硬件制造商
                Build.MANUFACTURER.length() % 10 +
                //设备型号
                Build.MODEL.length() % 10 +
                //产品名称
                Build.PRODUCT.length() % 10 +
                //描述Build的标签
                Build.TAGS.length() % 10 +
                //builder类型
                Build.TYPE.length() % 10 +
                //USER    名字 长度
                Build.USER.length() % 10 + "";
        String serial;
        try {
            // On API 26 and above, Build.getSerial needs a permission; when it throws, the catch
            // still returns a UUID but with fixed low bits.
            if (Build.VERSION.SDK_INT>=26) {
                serial = Build.getSerial();
            }else {
                serial = Build.SERIAL;
            }
            // 使用硬件信息拼凑出来的UUID
            return new UUID(uuid.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            return new UUID(uuid.hashCode(), -8011715).toString();
        }
    }

    /**
     * 使用java自带的类方法计算MD5，返回大写十六进制字符串
     *
     * @param strSrc(源数据)
     */
    public final static String MD5(String strSrc) {
        // Returns the 32-character uppercase hex MD5 of the string's bytes in the platform default
        // charset; any exception, including a null argument, returns null.
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
                'E', 'F'};
        String strDes = null;
        try {
            byte[] btInput = strSrc.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // ">>> 4 & 0xf" is needed because the byte is sign-extended to int; byte 0xA5
                // (−91) becomes 0xFFFFFFA5, and shifting then masking yields 0xA.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];

            }
            strDes = new String(str);
        } catch (Exception e) {
            return strDes;
        }
        return strDes;
    }

    /**
     * 构建audio 保存的绝对路径
     */
    public static String buildAudioPath(Order order) {
        // TTS orders, those with non-empty audio_text, are named by the MD5 of the short number.
        // Other orders reuse the file name after the last "/" of the audio URL, or the whole
        // string if it has no "/". The path includes today's date, so the same order maps to a
        // different folder on another day.
        CommonUtils.printLogToConsole("构建文件名：" + order.getShortNo());
        String audioName;
        //TTS
        if (order.getAudio_text() != null && !order.getAudio_text().equals("")) {
            audioName = "tts/" + CommonUtils.MD5(order.getShortNo()) + ".mp3";
        }
        //其他类型
        else {
            String audioAdderss = order.getAudio();
            audioName = "audio/" + audioAdderss.substring(audioAdderss.lastIndexOf("/") + 1,
                    audioAdderss.length());
        }
        return AppUtils.APP_PATH_AUDIOS_FILE + getCrtDate(0) + "/" + audioName;
    }

    /**
     * Same layout as buildAudioPath, except that TTS files get a .pcm extension; non-TTS files
     * keep their original name.
     */
    public static String buildAudioPathPCM(Order order){
        CommonUtils.printLogToConsole("构建文件名：" + order.getShortNo());
        String audioName;
        //TTS
        if (order.getAudio_text() != null && !order.getAudio_text().equals("")) {
            audioName = "tts/" + CommonUtils.MD5(order.getShortNo()) + ".pcm";
        }
        //其他类型
        else {
            String audioAdderss = order.getAudio();
            audioName = "audio/" + audioAdderss.substring(audioAdderss.lastIndexOf("/") + 1,
                    audioAdderss.length());
        }
        return AppUtils.APP_PATH_AUDIOS_FILE + getCrtDate(0) + "/" + audioName;
    }

    /**
     * 获取当前 前后几天 的日期(yyyy-MM-dd)
     * num: -1 昨天，0 今天，1 明天
     */
    public static String getCrtDate(int num) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls across month and year boundaries, so −1 on the first of a month gives
        // the last day of the previous month.
        calendar.add(Calendar.DATE, num);
        return simpleDateFormat.format(calendar.getTime());

    }

    /**
     * Removes every "L", not just the leading one, once the number starts with "L", then joins the
     * first 8 and last 4 characters. "L123456789012345" gives "12345678" + "2345". Fewer than 8
     * remaining characters throws.
     */
    public static String getOrderNoAlias(String longNo) {
        if (longNo.startsWith("L")) {
            longNo = longNo.replace("L", "");
        }
        String prefix = longNo.substring(0, 8);
        String subfix = longNo.substring(longNo.length() - 4);
        return CustomApp.getContext().getString(R.string.CommonUtils_liushuihao) + prefix + subfix;
    }


    /**
     * 强制类型转换，String转换为int
     */
    public static int string2int(String str) {
        // Null, non-numeric text, padded text like "12 " and values outside the int range all
        // return 0, just like a genuine "0".
        int val = 0;
        if (str == null) {
            return 0;
        }
        try {
            val = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            val = 0;
        }
        return val;
    }

    public static boolean string2boolean(String str) {
        if (str == null) {
            return false;
        } else {
            // Only the exact text "1" counts as true; "true" or "01" give false.
            return str.equals("1");
        }
    }

    public static int getStatusBarHeight(Context ctx) {
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it is absent, leaving the result at 0.
        int resourceId = ctx.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        int result = 0;
        if (resourceId > 0) {
            result = ctx.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public static float dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The 0.5f is for rounding when the caller casts to int; at density 1.5, 5 dp gives 7.5 +
        // 0.5 = 8.0, which casts to 8.
        return dpValue * scale + 0.5f;
    }

    /**
     * 角度转弧度
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 计算两点间距离(米)
     * a:lat1 - lat2<p/>
     * b:lng1 -lng2
     */
    public static double getDistance(Double lng1, Double lat1, Double lng2, Double lat2) {
        // Haversine formula. Note that longitude comes before latitude in the parameters. Two
        // points 0.01° of latitude apart differ by 0.000174533 rad, giving about 1.11319 km, or
        // roughly 1113 m.
        double a = rad(lat1) - rad(lat2);
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(rad(lat1)) * Math.cos(rad(lat2))
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        s = s * 1000;
        return s;
    }

    /**
     * 将距离(米)转换为正确的可读格式
     */
    public static String buildDistanceInfo(int distance) {
        String distanceStr;
        // Integer division: any distance below 1000, including a negative one, is shown in metres.
        int kilometre = distance / 1000;
        if (kilometre < 1) {
            //单位米
            distanceStr = distance + CustomApp.getContext().getString(R.string.CommonUtils_mi);
        } else {
            int m = distance % 1000;
            String temp = kilometre + "";
            if (m > 0) {
                // 米数补足三位小数
                temp = temp + "." + String.valueOf(1000 + m).substring(1);
            }
            //单位千米
            double km = Double.parseDouble(temp);
            // ".##" keeps at most two decimals and drops trailing zeros: 2500 gives "2.5" and 2000
            // gives "2". The separator follows the device locale.
            DecimalFormat df = new DecimalFormat(".##");
            distanceStr = df.format(km) + CustomApp.getContext().getString(R.string.CommonUtils_gongli);
        }
        return distanceStr;
    }

    public static String dateTime2OrderTimeStr(String dateStr, boolean setGMT8) {
        // Parses in GMT+8 only when asked, but always formats "dd/HH:mm" in the device zone, so
        // GMT+8 input is shown converted to local time; unparseable text returns null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        if (setGMT8) {
            setGMT8(sdf);
        }
        java.util.Date date;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return new SimpleDateFormat("dd/HH:mm").format(cal.getTime());
    }

    public static String dateTime2OrderTimeStr2(String dateStr) {
        // Always treats the input as GMT+8 and re-emits the same pattern in the device zone, which
        // converts the timestamp to local time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        setGMT8(sdf);
        java.util.Date date;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
    }

    public static void setGMT8(SimpleDateFormat sdf) {
        // Changes the formatter that was passed in, affecting every later parse or format through
        // it.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
    }

    public static String dateTime2appointmentStr(String dateStr, boolean isFromOrderDetail) {
        // Parses in the device zone, then labels the day as today, tomorrow or the day after by
        // comparing yyyy-MM-dd strings; other days show month and day, adding 1 because
        // Calendar.MONTH starts at 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        java.util.Date date;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String str1 = calendar2DateStr(cal);
        String today = getDateByDayOffset(0);
        String tomorrow = getDateByDayOffset(1);
        String atomorrow = getDateByDayOffset(2);
        String dateStr2;
        if (str1.equals(today)) {
            dateStr2 = CustomApp.getContext().getString(R.string.CommonUtils_jintian);
        } else if (str1.equals(tomorrow)) {
            dateStr2 = CustomApp.getContext().getString(R.string.CommonUtils_mingtian);
        } else if (str1.equals(atomorrow)) {
            dateStr2 = CustomApp.getContext().getString(R.string.CommonUtils_houtian);
        } else {
            dateStr2 = (cal.get(Calendar.MONTH) + 1) + CustomApp.getContext().getString(R.string.CommonUtils_yue)
                    + cal.get(Calendar.DATE) + CustomApp.getContext().getString(R.string.CommonUtils_ri);
        }
        // The order-detail view puts the time on the same line, using a pattern taken from a
        // string resource; other views put HH:mm on a new line.
        if (isFromOrderDetail) {
            return dateStr2 + " " + new SimpleDateFormat(CustomApp.getContext().getString(R.string.CommonUtils_shifen)).format(cal.getTime());
        } else {
            return dateStr2 + "\n" + new SimpleDateFormat("HH:mm").format(cal.getTime());
        }
    }

    private static String calendar2DateStr(Calendar cal) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        return sdf2.format(cal.getTime());
    }

    private static String getDateByDayOffset(int offset) {
        Calendar cal;
        cal = Calendar.getInstance();
        int day = cal.get(Calendar.DATE);
        // Relies on a lenient Calendar to normalise overflow, so day 31 plus 1 becomes the first
        // of the next month.
        cal.set(Calendar.DATE, day + offset);
        String str;
        str = calendar2DateStr(cal);
        return str;
    }

    public static Integer[] hex2RGB(String hex) {
        // Expects bare hex digits: "FF8800" gives R 255, G 136, B 0. A leading "#" or a value
        // above Integer.MAX_VALUE, such as "FF112233", throws NumberFormatException.
        Integer Ihex = Integer.valueOf(hex, 16);
        int R = (Ihex & 0xff0000) >> 16;
        int G = (Ihex & 0xff00) >> 8;
        int B = Ihex & 0xff;
        return new Integer[]{R, G, B};
    }
}
