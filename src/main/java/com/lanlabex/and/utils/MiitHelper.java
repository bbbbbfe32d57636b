/*
 * Obtains the OAID, VAID and AAID device identifiers through MdidSdkHelper and hands them to an
 * AppIdsUpdater callback. getDeviceIds registers the certificate once per instance, reading its
 * PEM text from a file under the app's files/cert directory whose name is stored under
 * "oaidCertFile". It then sets the SDK's global timeout and calls InitSdk with this object as the
 * listener. For the codes logged as failures, getDeviceIds calls onSupport itself with an empty
 * IdSupplierImpl, so the caller still gets an answer. onSupport writes the ids to the debug log
 * and forwards them, with an empty OAID replaced by "0".
 */
package com.lanlabex.and.utils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * MSA SDK 辅助类，主要功能为获取 OAID 相关。
 */
public class MiitHelper implements IIdentifierListener {

    public static final String TAG = "quickgame_oaid";

    public static final String ASSET_FILE_NAME_CERT = ".cert.pem"; // 证书文件名称
    public static final int HELPER_VERSION_CODE = 20230202; // 辅助类版本号
    /**
     * Becomes true only when InitCert returns true; while it stays false, every getDeviceIds call
     * tries again to load and register the certificate.
     */
    private boolean isCertInit = false; // 证书是否初始化
    private final AppIdsUpdater appIdsUpdater; // OAID 获取后的回调
    /**
     * Passed unchanged to InitSdk as its log switch, so a change takes effect on the next
     * getDeviceIds call.
     */
    public boolean isSDKLogOn = true; // SDK 是否打印 log

    /**
     * A mismatch between the SDK's version code and HELPER_VERSION_CODE only logs a warning and
     * construction goes on. A null appIdsUpdater is accepted here, but onSupport then logs and
     * drops every result.
     */
    public MiitHelper(AppIdsUpdater appIdsUpdater) {
        if (MdidSdkHelper.SDK_VERSION_CODE != HELPER_VERSION_CODE) {
            Log.w(TAG, "SDK version not match.");
        }
        this.appIdsUpdater = appIdsUpdater;
    }

    /** 主动获取 OAID，日志设置、证书初始化 */
    public void getDeviceIds(Context context) {
        // Requests all three identifiers.
        getDeviceIds(context, true, true, true);
    }
    /**
     * The three flags go straight to InitSdk and choose which identifiers are requested.
     */
    public void getDeviceIds(Context context, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID) {
        // 初始化证书，证书内容从应用 files 目录下的 cert 文件夹读取
        if (!isCertInit) {
            try {
                // The name argument is ignored by the loader; the file name comes from the stored
                // "oaidCertFile" value, and a missing file surfaces as a RuntimeException, which
                // leaves the cert uninitialised like a thrown Error does.
                isCertInit = MdidSdkHelper.InitCert(context, loadPemFromtFilesDir(context, context.getPackageName()+ ASSET_FILE_NAME_CERT));
            } catch (Error | RuntimeException e) {
                e.printStackTrace();
            }
            // A failed cert init is only logged; InitSdk still runs and may then return the code
            // logged as "cert not init or check not pass".
            if (!isCertInit) {
                Log.w(TAG, "getDeviceIds: cert init failed");
            }
        }
        // InitSdk此处的超时时间是SDK的全局变量，设置后，下次调用InitSdk将沿用设置的超时时间
        try {
            // An Error here is swallowed so that InitSdk still runs, using whatever timeout the
            // SDK already holds.
            MdidSdkHelper.setGlobalTimeout(5000);
        } catch (Error e) {
            e.printStackTrace();
        }

        // An Error thrown by InitSdk counts as an sdk call error, so the caller still gets a
        // callback.
        int errCode = 0;
        try {
            errCode = MdidSdkHelper.InitSdk(context, isSDKLogOn, isGetOAID, isGetVAID, isGetAAID, this);
        } catch (Error e) {
            e.printStackTrace();
            // For example, a missing SDK class raises NoClassDefFoundError, errCode becomes
            // 1008615, and the switch logs "sdk call error" and reports empty ids.
            errCode = 1008615;
        }

        // 初始化失败时，以空的 IdSupplier 回调结果
        IdSupplier idSupplierImpl = new IdSupplierImpl();
        // The codes logged as "result ok (sync)" and "result delay (async)" leave the callback to
        // the SDK, which holds this object as its listener. The four failure codes and the sdk
        // call error call onSupport here with the empty supplier. An unknown code is only logged,
        // so no callback is made from this method.
        switch (errCode) {
            case 1008616:
                Log.w(TAG, "cert not init or check not pass");
                onSupport(idSupplierImpl);
                break;
            case 1008612:
                Log.w(TAG, "device not supported");
                onSupport(idSupplierImpl);
                break;
            case 1008613:
                Log.w(TAG, "failed to load config file");
                onSupport(idSupplierImpl);
                break;
            case 1008611:
                Log.w(TAG, "manufacturer not supported");
                onSupport(idSupplierImpl);
                break;
            case 1008614:
                Log.i(TAG, "result delay (async)");
                break;
            case 1008615:
                Log.w(TAG, "sdk call error");
                onSupport(idSupplierImpl);
                break;
            case 1008610:
                Log.i(TAG, "result ok (sync)");
                break;
            default:
                Log.w(TAG, "getDeviceIds: unknown code: " + errCode);
        }
    }

    @Override
    public void onSupport(IdSupplier idSupplier) {
        // When either the supplier or the updater is null, the method returns without calling the
        // updater, so the caller gets no ids from this call.
        if (idSupplier == null) {
            Log.w(TAG, "onSupport: supplier is null");
            return;
        }
        if (appIdsUpdater == null) {
            Log.w(TAG, "onSupport: callbackListener is null");
            return;
        }

        // The support and limit flags are only written to the log; the updater receives just the
        // three id strings.
        boolean isSupport = idSupplier.isSupported();
        boolean isLimited = idSupplier.isLimited();
        String oaid = idSupplier.getOAID();
        String vaid = idSupplier.getVAID();
        String aaid = idSupplier.getAAID();

        StringBuilder sb = new StringBuilder();
        sb.append("support: ").append(isSupport ? "true" : "false").append("\n");
        sb.append("limit: ").append(isLimited ? "true" : "false").append("\n");
        sb.append("OAID: ").append(oaid).append("\n");
        sb.append("VAID: ").append(vaid).append("\n");
        sb.append("AAID: ").append(aaid).append("\n");

        Log.d(TAG, "onSupport: ids: \n" + sb);
        // 空 OAID 以 "0" 代替
        if(oaid.equals("")){
            oaid="0";
        }
        appIdsUpdater.onIdsValid(oaid,vaid,aaid);
    }

    // 从 asset 文件中读取证书内容
    public static String loadPemFromAssetFile(Context ctx, String assetsName) {
        try {
            InputStream is = ctx.getAssets().open(assetsName);
            BufferedReader bf = new BufferedReader(new InputStreamReader(is));
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = bf.readLine()) != null) {
                content.append(line).append('\n');
            }
            return content.toString();
        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed");
            return "";
        }
    }
    /**
     * The path is getFilesDir() + "/cert" joined with the name GBUtils returns for "oaidCertFile".
     * For example, a stored value of "a.pem" reads files/cert/a.pem. Lines are joined with '\n' as
     * in loadPemFromAssetFile.
     */
    public static String loadPemFromtFilesDir(Context ctx, String assetsName) {
        StringBuilder builder = new StringBuilder();
        String oaidCertFileName = GBUtils.getString(ctx,"oaidCertFile");
        try {
            FileInputStream is = new FileInputStream(new File(ctx.getFilesDir().getPath() + "/cert", oaidCertFileName));
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = br.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (FileNotFoundException e1) {
            // Both failures are rethrown unchecked; getDeviceIds takes them as a failed cert init.
            throw new RuntimeException(e1);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return builder.toString();
    }

    /** 获取 OAID 的回调接口 */
    public interface AppIdsUpdater {
        /**
         * Called once for each onSupport that passes its null checks; oaid arrives as "0" instead
         * of an empty string.
         */
        void onIdsValid(String oaid,String vaid,String aaid);
    }
}
