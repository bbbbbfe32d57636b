// Stand-in for the Aliyun number-auth sign-in SDK (not served): clicks on the auth page.
package com.mobile.auth.gatewayauth;

import android.content.Context;

/**
 * Told of each click on the auth page: a 7000xx code and a JSON payload (for example
 * {"isChecked":true} for the login button and the privacy checkbox).
 */
public interface AuthUIControlClickListener {

    void onClick(String code, Context context, String jsonObj);
}
