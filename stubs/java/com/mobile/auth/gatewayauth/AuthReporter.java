// Stand-in for the Aliyun number-auth sign-in SDK (not served): the SDK's log switch.
package com.mobile.auth.gatewayauth;

public class AuthReporter {

    boolean loggerEnable;

    /**
     * Only stores the flag, unlike the SDK, where it switches logging.
     */
    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }
}
