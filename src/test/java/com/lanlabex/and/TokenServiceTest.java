package com.lanlabex.and;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanlabex.and.utils.GBUtils;
import com.quickgamesdk.aidl.GetToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The token saved at login (JS returnUid keeps it in the "authToken" pref) is what TokenService
 * hands over GetToken, and logout's empty value follows.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenServiceTest {

    @Test
    public void boundServiceReturnsTheSavedTokenOverGetToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // as QuickJsInterface does for returnUid
        GBUtils.saveString(context, "authToken", "token-abc");
        GBUtils.saveString(context, "uid", "1001");

        // Bound with the same action a client app uses.
        IBinder binder = Robolectric.buildService(TokenService.class).create().get()
                .onBind(new Intent("com.gamebox.getToken"));
        // a caller in another process holds only the binder, so asInterface gives it the proxy
        GetToken remote = GetToken.Stub.asInterface(new RemoteOnly(binder));
        // The string crosses a real Parcel round trip, not a direct Java call.
        assertEquals("token-abc", remote.getToken());

        // as QuickJsInterface does for logout
        GBUtils.saveString(context, "authToken", "");
        // The service reads the pref on each call, so a value saved after binding shows up without
        // rebinding.
        assertEquals("", remote.getToken());
    }

    /** Forwards transactions but hides the local interface, like a binder from another process. */
    private static class RemoteOnly extends Binder {
        private final IBinder target;

        RemoteOnly(IBinder target) {
            this.target = target;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // With no local interface, asInterface has to build the Stub's Proxy, which is what
            // makes the call go through transact.
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Hands the marshalled call to the real stub unchanged, so its reply fills the
            // caller's Parcel.
            return target.transact(code, data, reply, flags);
        }
    }
}
