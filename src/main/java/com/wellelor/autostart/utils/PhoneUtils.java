/*
 * Builds a three-line text from android.os.Build giving the device manufacturer, model and API
 * level, with each line ending in a newline.
 */
package com.wellelor.autostart.utils;

import android.os.Build;

public class PhoneUtils {

    /**
     * 获取手机厂商、型号和系统版本
     */

    public static  String getPhoneInfo() {
        StringBuffer sb = new StringBuffer();
        String manufacturer="手机厂商:"+ Build.MANUFACTURER;//获取手机厂商
        String brand="Android API:"+Build.MODEL;
        String androidversion="Android API:"+Build.VERSION.SDK_INT; //获取android版本

        sb.append(manufacturer+"\n");
        sb.append(brand+"\n");
        sb.append(androidversion+"\n");
        return sb.toString();
    }
}
