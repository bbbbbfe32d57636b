// Stand-in for the ByteDance Hume channel reader (not served): this build carries no such channel.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    /** The channel written into the APK for ByteDance ad delivery: none here, so "". */
    public static String getChannel(Context context) {
        return "";
    }
}
