// Stand-in for the MSA OAID SDK (not served): this device has no OAID provider.
package com.bun.miitmdid.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.pojo.IdSupplierImpl;

/**
 * No phone maker's identifier service is present here, so InitSdk answers 1008612 (device not
 * supported) and does not call the listener; without a certificate it answers 1008616 (cert not
 * initialised). A certificate counts as given when its text is not empty. Only a test's own call
 * gives the device a service ({@link #deviceIds}): then InitSdk hands its identifiers to the
 * listener and answers 1008610 (result ok).
 */
public class MdidSdkHelper {

    private static final String TAG = "MdidSdkHelper";
    public static final int SDK_VERSION_CODE = 20230202;
    static final int CODE_DEVICE_NOT_SUPPORTED = 1008612;
    static final int CODE_CERT_NOT_INIT = 1008616;
    static final int CODE_RESULT_OK = 1008610;

    /** The identifiers {oaid, vaid, aaid} of the device's identifier service; null: none. */
    public static String[] deviceIds;

    private static boolean sCertInit;
    private static long sTimeoutMs;

    public static boolean InitCert(Context context, String certPem) {
        // Any non-empty text passes here, whereas the MSA SDK verifies the certificate itself.
        sCertInit = !TextUtils.isEmpty(certPem);
        return sCertInit;
    }

    public static void setGlobalTimeout(long timeoutMs) {
        sTimeoutMs = timeoutMs;
    }

    public static int InitSdk(Context context, boolean isSDKLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        if (sCertInit && deviceIds != null) {
            listener.onSupport(new IdSupplierImpl(deviceIds));
            return CODE_RESULT_OK;
        }
        int code = sCertInit ? CODE_DEVICE_NOT_SUPPORTED : CODE_CERT_NOT_INIT;
        if (isSDKLogOn) {
            Log.i(TAG, "InitSdk: " + code);
        }
        return code;
    }
}
