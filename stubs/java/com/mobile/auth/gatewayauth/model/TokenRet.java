// Stand-in for the Aliyun number-auth sign-in SDK (not served): a parsed token result.
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRet {

    private String code;

    /** Reads the result JSON the auth page hands to TokenResultListener; null if it is not JSON. */
    public static TokenRet fromJson(String json) {
        try {
            TokenRet ret = new TokenRet();
            // Only "code" is kept; the SDK's also keeps msg and token.
            ret.code = new JSONObject(json).optString("code");
            return ret;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getCode() {
        return code;
    }
}
