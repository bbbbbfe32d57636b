/*
 * Starts the identifier SDK with an anonymous listener that wraps the SDK's IdSupplier in the
 * com.bun.supplier IdSupplier interface and passes it to OnSupport. OnSupport reads the three ids
 * and hands them to the AppIdsUpdater. getDeviceIds only logs the InitSdk return code: no
 * certificate is set up and a failure code produces no callback.
 */
package com.lanlabex.and.utils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/**
 * Variant that starts the SDK with a listener whose onSupport hands the SDK's answer on to
 * OnSupport, which passes the ids to OnIdsAvalid.
 */
public class MiitHelper1 implements IIdentifierListener {

    /**
     * Holds the latest supplier passed to OnSupport.
     */
    private IdSupplier mIdSupplier;

    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid,String vaid,String aaid);
    }

    private AppIdsUpdater _listener;

    public MiitHelper1(AppIdsUpdater callback) {
        _listener = callback;
    }

    public void shutDownMSA() {

    }

    public void getDeviceIds(Context cxt) {
        // 调用 SDK 接口
        int _errorCode = CallFromReflect(cxt);

        Log.d("quickgame", "OAID getDeviceIds ErrorCode: " + String.valueOf(_errorCode));
    }
    /**
     * All four flags are true, so SDK logging is on and OAID, VAID and AAID are all requested. The
     * wrapper's getters read each id from the SDK supplier only when OnSupport calls them.
     */
    private int CallFromReflect(Context cntext){
        Log.d("quickgame", "OAID getDeviceIds CallFromReflect");

        return MdidSdkHelper.InitSdk(cntext, true, true, true, true, new com.bun.miitmdid.interfaces.IIdentifierListener() {
            @Override
            public void onSupport(final com.bun.miitmdid.interfaces.IdSupplier idSupplier) {
                OnSupport(idSupplier.isSupported(), new IdSupplier() {
                    @Override
                    public String getOAID() {
                        return idSupplier.getOAID();
                    }

                    @Override
                    public String getVAID() {
                        return idSupplier.getVAID();
                    }

                    @Override
                    public String getAAID() {
                        return idSupplier.getAAID();
                    }
                });
            }
        });
    }
    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // A null supplier, or a null listener below, means the ids are not delivered.
        if (_supplier == null) {
            return;
        }
        mIdSupplier = _supplier;
        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();

        if (null != _listener) {
            _listener.OnIdsAvalid(oaid,vaid,aaid);
        }
    }
}
