/*
 * Callback pair for a timed dialog: onTime receives a view and a millisecond count, and onEnd
 * receives the dialog when timing ends.
 */
package com.lanlabex.and.dialog;

import android.app.Dialog;
import android.view.View;

public interface TimeInterface {
        /**
         * 当前时间
         */
        void onTime(View view, int millis);

        /**
         * 结束计时
         */
        void onEnd(Dialog dialog);

}
