package com.lanlabex.and.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SDK-side helpers: preferences, emulator check, AES payloads, device id, network type.
 */
public class QGSdkUtils {

    public static void saveString(Context context, String key, String value) {
        GBUtils.saveString(context, key, value);
    }

    public static String getString(Context context, String key) {
        return GBUtils.getString(context, key);
    }

    /**
     * 是否模拟器
     */
    public static boolean getIsEumlator(Context context) {
        // Any single match makes the result true. The checks are plain prefix, substring or
        // equality tests on the build properties, so their order does not change the answer.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("vbox")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.HARDWARE.contains("vbox86");
    }

    /**
     * AES/ECB/PKCS5Padding of base64 text; the key is used as its UTF-8 bytes (16, 24 or 32).
     * A key of another length throws.
     */
    public static String decryptAES(String data, String key) throws Exception {
        // The key text's UTF-8 bytes are the AES key, so its byte length, not its character count,
        // must be 16, 24 or 32. For example, 16 ASCII characters give AES-128.
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        // Bad base64 input, or padding that does not check out after decryption, throws out of
        // this method. Otherwise the plaintext is read back as UTF-8.
        byte[] decrypted = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(decrypted, "UTF-8");
    }

    public static String getDeviceID(Context context) {
        return GBUtils.deviceUniqueId(context);
    }

    /**
     * WIFI, 2G, 3G, 4G, 5G, MOBILE (other mobile), NONE
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // No active network, or one that is not yet connected, counts as NONE.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Any transport that is neither Wi-Fi nor mobile is reported as MOBILE, the same as an
        // unlisted mobile subtype.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // Unknown subtypes, and subtypes not listed above, fall back to MOBILE.
            default:
                return "MOBILE";
        }
    }
}
