package com.lanlabex.and.utils;

import android.content.Context;

public class DpTools {

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
