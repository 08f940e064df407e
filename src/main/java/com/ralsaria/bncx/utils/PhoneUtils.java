/*
 * Looks for the wlan0 interface among the network interfaces and formats its hardware address as
 * lowercase hex pairs.
 */
package com.ralsaria.bncx.utils;

import java.net.NetworkInterface;
import java.util.Collections;

public class PhoneUtils {

    /**
     * The Wi-Fi MAC address as "aa:bb:cc:dd:ee:ff", or "" when the device does not give it.
     */
    public static String getNewMac() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only wlan0 counts, matched without regard to case. If no interface has that
                // name, the loop ends and the empty result is returned.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02x pads each byte to two digits, and a negative byte prints as unsigned.
                    // For example, 10 gives "0a" and byte -1 gives "ff".
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // A SocketException from getNetworkInterfaces, or any other failure, is logged and
            // gives the empty result.
            e.printStackTrace();
        }
        return "";
    }
}
