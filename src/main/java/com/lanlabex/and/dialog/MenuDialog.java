/*
 * Builds an update dialog that shows an update button, a tips line and a close button, styled from
 * the global theme values in Constant. The constructor loads the layout, finds the three views,
 * colours them and registers only the update and close views for clicks. onClick dismisses the
 * dialog, and for the update view it then calls startDownload1 on the activity returned by
 * MainActivity.getActivity().
 */
package com.lanlabex.and.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lanlabex.and.Constant;
import com.lanlabex.and.activity.MainActivity;
import com.lanlabex.and.aop.SingleClick;
import com.lanlabex.app.R;

/**
 *    desc   : 版本更新对话框
 */
public final class MenuDialog {

    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        private final TextView tvUpdate;
        private final TextView tvTips;
        private final TextView tvUpdateClose;

       /**
        * Defaults to true, so unless setAutoDismiss(false) is called, every click dismisses the
        * dialog before the id checks run.
        */
       private boolean mAutoDismiss = true;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.menu_dialog);
            setAnimStyle(R.style.BottomAnimStyle);

            tvUpdate = findViewById(R.id.tv_update_update);
            tvTips = findViewById(R.id.tv_update_tips);
            tvUpdateClose = findViewById(R.id.tv_update_close);
            // Color.parseColor throws IllegalArgumentException when Constant.themecolor is not a
            // colour string it recognises.
            tvTips.setTextColor(Color.parseColor(Constant.themecolor));

            // Theme index 0 to 4 picks blue, purple, green, black or red. Any other value,
            // negatives included, falls back to orange.
            tvUpdate.setBackgroundResource(Constant.theme == 0 ? R.drawable.qk_pic_update_button_blue :
                    Constant.theme == 1 ? R.drawable.qk_pic_update_button_purple :
                            Constant.theme == 2 ? R.drawable.qk_pic_update_button_green :
                                    Constant.theme == 3 ? R.drawable.qk_pic_update_button_black :
                                            Constant.theme == 4 ? R.drawable.qk_pic_update_button_red :
                                                    R.drawable.qk_pic_update_button_orange
            );

            // The tips view is not registered here, so clicks on it never reach onClick.
            setOnClickListener(tvUpdate,tvUpdateClose);
        }

        /**
         * Centred gravity swaps the bottom animation for the scale animation before the base
         * builder applies the gravity.
         */
        @Override
        public Builder setGravity(int gravity) {
            // 居中显示时改用缩放动画
            if (gravity == Gravity.CENTER || gravity == Gravity.CENTER_VERTICAL) {
                // A null argument resolves to the CharSequence overload, which returns the builder
                // without touching any view.
                setCancel(null);
                setAnimStyle(R.style.ScaleAnimStyle);
            }
            return super.setGravity(gravity);
        }

        public Builder setCancel(int id) {
            return setCancel(getString(id));
        }

        public Builder setCancel(CharSequence text) {
            return this;
        }

        public Builder setAutoDismiss(boolean dismiss) {
            mAutoDismiss = dismiss;
            return this;
        }

        @SingleClick
        @Override
        public void onClick(View v) {

            if (mAutoDismiss) {
                dismiss();
            }
            if (v.getId() == R.id.tv_update_close){
                dismiss();
            }

            // The dialog is dismissed before the download is started through the activity's static
            // accessor.
            if (v.getId() == R.id.tv_update_update) {
                dismiss();
                MainActivity.getActivity().startDownload1();
            }

        }



        /**
         * Reads the current display height in pixels from the context's resources.
         */
        private int getScreenHeight() {
            return getResources().getDisplayMetrics().heightPixels;
        }


    }
}
