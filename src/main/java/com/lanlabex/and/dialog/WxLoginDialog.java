/*
 * Builds a non-cancelable, bottom-animated dialog from the dialog_wx_login layout, with cancel,
 * confirm and known buttons whose background colour is picked by an integer code. Callers chain
 * setters for the message, button text, title and force-update, then register an OnClick listener.
 * The title decides which of two button panels is visible. Taps on the three buttons reach the
 * builder's onClick, which forwards each one to the matching listener method.
 */
package com.lanlabex.and.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlabex.and.aop.SingleClick;
import com.lanlabex.app.R;

public final class WxLoginDialog {
	
    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final Context mContext;

        private final TextView tvCancel;
        private final TextView tvConfirm;
        private final TextView tvKnown;
        private final TextView tvDialogMsg;
        private final TextView tvTitle;
        private final LinearLayout llWxConfirm;
        private final RelativeLayout rlCheckConfirm;
        private boolean mForceUpdate;

        public Builder(Context mContext, int color) {
            super(mContext);

            this.mContext = mContext;
            setContentView(R.layout.dialog_wx_login);
            setAnimStyle(R.style.BottomAnimStyle);
            // The dialog starts non-cancelable, and setForceUpdate can later turn cancelling back
            // on.
            setCancelable(false);

            tvCancel = findViewById(R.id.tv_cancel);
            tvConfirm = findViewById(R.id.tv_confirm);
            tvKnown = findViewById(R.id.tv_known);
            tvDialogMsg = findViewById(R.id.tv_dialog_msg);
            tvTitle = findViewById(com.qk.custom.R.id.tv_title);
            llWxConfirm = findViewById(R.id.ll_wx_confirm);
            rlCheckConfirm = findViewById(R.id.rl_check_confirm);


            // The builder itself handles these taps, and onClick routes them by view id.
            tvCancel.setOnClickListener(this);
            tvConfirm.setOnClickListener(this);
            tvKnown.setOnClickListener(this);

            // Codes 0 to 4 pick blue, purple, green, black and red, and any other value, such as 7
            // or -1, falls back to orange. The same drawable goes on both the known and confirm
            // buttons.
            var bgId = 0;
            if (color == 0) {
                bgId = R.drawable.shape_dialog_button_right_bg_blue;
            } else if (color == 1) {
                bgId = R.drawable.shape_dialog_button_right_bg_purple;
            } else if (color == 2) {
                bgId = R.drawable.shape_dialog_button_right_bg_green;
            } else if (color == 3) {
                bgId = R.drawable.shape_dialog_button_right_bg_black;
            } else if (color == 4) {
                bgId = R.drawable.shape_dialog_button_right_bg_red;
            } else {
                bgId = R.drawable.shape_dialog_button_right_bg_orange;
            }
            tvKnown.setBackgroundResource(bgId);
            tvConfirm.setBackgroundResource(bgId);
        }

        /**
         * 设置消息
         */
        public Builder setMessage(CharSequence charSequence) {
            // charSequence must be non-null, since toString is called on it.
            tvDialogMsg.setText(charSequence.toString());
            return this;
        }

        public Builder setConfirmMsg(CharSequence charSequence) {
            tvKnown.setText(charSequence.toString());
            return this;
        }

        /**
         * 设置强制升级
         */
        public Builder setForceUpdate(boolean forceUpdate) {
            // Cancelable is the inverse of the flag, so passing false lifts the non-cancelable
            // default set in the constructor.
            mForceUpdate = forceUpdate;

            // 进行强制更新
            setCancelable(!mForceUpdate);
            return this;
        }

        public Builder setTitle(String title) {
            tvTitle.setText(title);

            // Only an exact match with this literal shows the check-confirm panel and hides the
            // other one, and any other title does the reverse, so exactly one panel is visible.
            // title must be non-null.
            if(title.equals("温馨提示")) {
                llWxConfirm.setVisibility(View.GONE);
                rlCheckConfirm.setVisibility(View.VISIBLE);
            } else {
                llWxConfirm.setVisibility(View.VISIBLE);
                rlCheckConfirm.setVisibility(View.GONE);
            }
            return this;
        }

        @SingleClick
        @Override
        public void onClick(View view) {
            // Only cancel dismisses the dialog, and it does so before the callback runs. Confirm
            // and known leave the dialog open for the listener to handle.
            if (view.getId() == R.id.tv_cancel) {
                dismiss();
                onItemClick.onCancelClick();
            }
            if (view.getId() == R.id.tv_confirm) {
                onItemClick.onConfirmClick();
            }
            if (view.getId() == R.id.tv_known) {
                onItemClick.onKnownClick();
            }
        }

        public interface OnClick {
            void onCancelClick();
            void onConfirmClick();
            void onKnownClick();
        }

        /**
         * This must be set before any button is tapped, because onClick calls it without checking
         * for null.
         */
        private WxLoginDialog.Builder.OnClick onItemClick;

        public void setOnClickListener(OnClick onItemClick) {
            this.onItemClick = onItemClick;
        }
    }
}
