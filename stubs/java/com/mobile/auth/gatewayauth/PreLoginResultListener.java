// Stand-in for the Aliyun number-auth sign-in SDK (not served): the pre-login (accelerate) callback.
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {

    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
