// Stand-in for the Aliyun number-auth sign-in SDK (not served): click on a view the app put on the auth page.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface CustomInterface {

    void onClick(Context context);
}
