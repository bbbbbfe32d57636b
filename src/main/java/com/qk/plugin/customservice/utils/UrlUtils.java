/*
 * Pulls query parameters out of URL strings and reads string meta-data from the app manifest.
 * getParam calls urlSplit, which takes the text after the last '?' from truncateUrlPage and splits
 * it on '&' and then on '='. The URL is lowercased first, so keys and values come back lowercase
 * and lookups must use lowercase keys.
 */
package com.qk.plugin.customservice.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {
    /**
     * 提取url中某个参数的值
     * @param url
     * @param key
     * @return
     */
     public static String getParam(String url, String key) {
        Map<String, String> map = urlSplit(url);
        return map.get(key);
    }

    private static String truncateUrlPage(String urls) {
        String strAllParam = null;
        String[] arrSplit = null;
        String strUrlTemp = urls.trim().toLowerCase();
        arrSplit = strUrlTemp.split("[?]");
        if (strUrlTemp.length() > 1) {
            if (arrSplit.length > 1) {
                for (int i = 1; i < arrSplit.length; i++) {
                    strAllParam = arrSplit[i];
                }
            }
        }
        return strAllParam;
    }

    public static Map<String, String> urlSplit(String urls) {
        Map<String, String> mapRequest = new HashMap<>();
        String[] arrSplit;
        String strUrlParam = truncateUrlPage(urls);
        if (strUrlParam == null) {
            return mapRequest;
        }
        //每个键值为一组
        arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            // Only the first two '=' pieces count: "a=b=c" maps a to b, and a later duplicate key
            // replaces an earlier one.
            String[] arrSplitEqual = strSplit.split("[=]");

            //解析出键值
            if (arrSplitEqual.length > 1) {
                //正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

            } else {
                // Empty pieces, as from "a=1&&b=2", are skipped.
                if (!arrSplitEqual[0].isEmpty()) {
                    //只有参数没有值，值记为空串
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    /**
     * Returns the text after the last '/': "x/y/z.png" gives "z.png". A trailing slash gives the
     * segment before it, since split drops trailing empties.
     */
    public static String getLastName(String urlFile){
        String tempStr[] = urlFile.split("/");
        return tempStr[tempStr.length - 1];
    }
    public static  String getMetaData(Context context, String key) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            String uData = "0";
            if (metaData != null) {
                // getString returns null for a missing key or a non-string value, which then
                // becomes "0".
                uData = metaData.getString(key);

                if (uData != null && uData.length() > 1) {
                    // Drops the first two characters of any value longer than one: "ab123" gives
                    // "123", "ab" gives "" and so "0", and a one-character value is kept as is.
                    uData = uData.substring(2, uData.length());
                }
                if (TextUtils.isEmpty(uData)) {
                    uData = "0";
                }

            }
            return uData;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "0";
    }
}
