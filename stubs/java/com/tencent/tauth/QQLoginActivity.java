// Stand-in for the QQ connect SDK's login screen (not served): answers for this device's QQ user at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * The openid stays the same for this device and app id (MD5 of app id and ANDROID_ID); the
 * access and pay tokens are new random values on each login, valid for 90 days.
 */
public class QQLoginActivity extends Activity {

    private static final long EXPIRES_IN_SECONDS = 90L * 24 * 3600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = getIntent().getStringExtra(Tencent.KEY_APP_ID);
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            JSONObject response = new JSONObject();
            response.put("ret", 0);
            response.put("openid", hex(MessageDigest.getInstance("MD5")
                    .digest((appId + ":" + androidId).getBytes(StandardCharsets.UTF_8))).toUpperCase());
            response.put("access_token", randomHex());
            response.put("pay_token", randomHex());
            response.put("expires_in", EXPIRES_IN_SECONDS);
            response.put("expires_time", System.currentTimeMillis() + EXPIRES_IN_SECONDS * 1000);
            setResult(RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE, response.toString()));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        finish();
    }

    private static String randomHex() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return hex(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
