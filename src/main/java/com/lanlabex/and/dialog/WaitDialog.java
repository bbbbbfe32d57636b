package com.lanlabex.and.dialog;

import android.content.Context;

import com.lanlabex.app.R;

/**
 *    desc   : 等待加载对话框
 */
public final class WaitDialog {

    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        /**
         * Cancelable is off, so the code that shows this dialog has to dismiss it.
         */
        public Builder(Context context) {
            super(context);
            setContentView(R.layout.wait_dialog);
            setAnimStyle(ANIM_TOAST);
            setCancelable(false);
        }
    }
}
