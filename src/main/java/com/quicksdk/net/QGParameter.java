package com.quicksdk.net;

import android.content.Context;

import com.lanlabex.and.Constant;
import com.lanlabex.and.utils.QGSdkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a form-encoded request body. Every body starts with the common fields productCode,
 * channelCode and deviceId; a later addParameter with the same key replaces the value.
 */
public class QGParameter {

    /**
     * Insertion order is kept, so the common fields lead the body and a replaced key keeps its
     * first place.
     */
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public QGParameter(Context context) {
        params.put("productCode", Constant.PRODUCT_ID);
        params.put("channelCode", Constant.CHANNEL_ID);
        params.put("deviceId", QGSdkUtils.getDeviceID(context));
    }

    /**
     * A null value is sent as an empty string.
     */
    public QGParameter addParameter(String key, Object value) {
        params.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    public String create() {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // Also covers null values put in by the constructor, which are sent empty.
                String value = entry.getValue() == null ? "" : entry.getValue();
                // Form encoding, e.g. "a b&c" becomes "a+b%26c".
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset on every Java platform, so this is not reached.
            throw new RuntimeException(e);
        }
        return builder.toString();
    }
}
