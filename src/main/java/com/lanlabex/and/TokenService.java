/*
 * Exposes the auth token from GBUtils.getAuthToken to bound clients through the GetToken AIDL
 * interface; each bind returns a new MyBinder that reads the token on every call.
 */
package com.lanlabex.and;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.lanlabex.and.utils.GBUtils;
import com.quickgamesdk.aidl.GetToken;

public class TokenService extends Service {

    @Override
    public IBinder onBind(Intent intent) {

        return new MyBinder();
    }


    class MyBinder extends GetToken.Stub {

        @Override
        public String getToken() throws RemoteException {


            return GBUtils.getAuthToken();
        }
    }
}
