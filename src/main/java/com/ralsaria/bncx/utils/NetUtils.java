/*
 * Builds the parameters every request shares and checks connectivity, both through CustomApp's
 * application context.
 */
package com.ralsaria.bncx.utils;

import com.ralsaria.bncx.CustomApp;

import java.util.HashMap;
import java.util.Map;

public class NetUtils {

    /**
     * The parameters every request carries: the company id "cid", and "token" once the driver is
     * logged in. A new map each call, so callers add their own entries to it.
     */
    public static Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cid", CustomApp.CID);
        String token = AppUtils.getToken();
        // When getToken returns null the key is left out, not sent with an empty value.
        if (token != null) {
            params.put("token", token);
        }
        return params;
    }

    public static boolean isNetworkAvailable() {
        return CommonUtils.checkNet(CustomApp.getContext());
    }
}
