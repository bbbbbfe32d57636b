/*
 * Receives any broadcast it is registered for and only writes one error-level log line; the
 * intent's contents are not read.
 */
package com.quicksdk.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ShortcutReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("shorcutreceiver", "收到广播");

    }
}
