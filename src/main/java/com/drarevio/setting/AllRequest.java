/*
 * Implements a setting request whose start opens the runtime settings page using the context
 * passed in.
 */
package com.drarevio.setting;

import android.content.Context;

public class AllRequest implements SettingRequest {
    private final Context mContext;
    public AllRequest(Context context) {
        mContext = context;
    }

    @Override
    public void start() {
        new RuntimeSettingPage(mContext).start();
    }
}
