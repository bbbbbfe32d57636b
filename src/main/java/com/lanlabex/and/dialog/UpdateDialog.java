package com.lanlabex.and.dialog;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanlabex.and.activity.MainActivity;
import com.lanlabex.and.aop.SingleClick;
import com.lanlabex.app.R;

/**
 *    desc   : 版本更新对话框
 */
public final class UpdateDialog {

    /**
     * Shows the new version, its size and notes. The update button starts MainActivity's download
     * (progress in a notification, then the install screen). A forced update has no close button
     * and cannot be cancelled, so it stays open while the download runs.
     */
    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        private final TextView mNameView;
        private final TextView mSizeView;
        private final TextView mLogView;
        private final TextView mUpdateView;
        private final TextView mCloseView;

        /** 版本号 */
        private String mVersion;
        /** 下载地址 */
        private String mDownloadUrl;
        /** 安装包大小 */
        private String mSize;
        /** 强制更新 */
        private boolean mForceUpdate;

        public Builder(Context context) {
            super(context);
            // The content view is set first so the findViewById calls below have a view to search.
            setContentView(R.layout.update_dialog);
            // Stored until create, since no dialog exists yet.
            setAnimStyle(ANIM_BOTTOM);

            mNameView = findViewById(R.id.tv_update_name);
            mSizeView = findViewById(R.id.tv_update_size);
            mLogView = findViewById(R.id.tv_update_content);
            mUpdateView = findViewById(R.id.tv_update_update);
            mCloseView = findViewById(R.id.tv_update_close);

            // Both views go to onClick below, which tells them apart by identity.
            setOnClickListener(mUpdateView, mCloseView);
        }

        /**
         * 设置版本名（显示在大小一栏）
         */
        public Builder setVersionName(CharSequence name) {
            mSizeView.setText(name);
            return this;
        }

        public Builder setVersion(String version) {
            mVersion = version;
            return this;
        }

        /**
         * 设置更新日志
         */
        public Builder setUpdateLog(CharSequence text) {
            mLogView.setText(text);
            mLogView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return this;
        }

        /**
         * 设置标题（更新版本）
         */
        public Builder setUpdateVersion(CharSequence text) {
            mNameView.setText(text);
            return this;
        }

        public Builder setDownloadUrl(String url) {
            mDownloadUrl = url;
            return this;
        }

        public Builder setSize(String size) {
            mSize = size;
            return this;
        }

        /**
         * 设置强制更新
         */
        public Builder setForceUpdate(boolean force) {
            mForceUpdate = force;
            mCloseView.setVisibility(force ? View.GONE : View.VISIBLE);
            // 强制更新时不能取消
            setCancelable(!force);
            return this;
        }

        /**
         * 开始下载：未允许安装未知来源时先打开设置页，下载在 MainActivity 进行
         */
        public void setStartDownload() {
            // A forced update keeps the dialog open. Any other update closes it before the
            // download begins.
            if (!mForceUpdate) {
                dismiss();
            }
            MainActivity activity = MainActivity.getActivity();
            // From Android O, installing an APK needs the unknown-sources grant. Without it, the
            // settings page is opened first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !getContext().getPackageManager().canRequestPackageInstalls()) {
                activity.requestPermission();
            }
            // The download starts at once, whether or not the grant was asked for. It does not
            // wait for the settings page.
            activity.startDownload();
        }

        @SingleClick
        @Override
        public void onClick(View v) {
            // Views are compared by identity with the two fields set in the constructor.
            if (v == mCloseView) {
                dismiss();
            } else if (v == mUpdateView) {
                setStartDownload();
            }
        }
    }
}
