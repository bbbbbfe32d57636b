// Stand-in for the Aliyun number-auth sign-in SDK (not served): the token result callback.
package com.mobile.auth.gatewayauth;

/**
 * Receives the auth page's results as JSON text: {"code": ..., "msg": ..., "token": ...}.
 */
public interface TokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
