package com.lanlabex.and.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lanlabex.and.action.AnimAction;
import com.lanlabex.and.action.KeyboardAction;
import com.lanlabex.and.action.ResourcesAction;
import com.lanlabex.app.R;

/**
 *    desc   : 对话框基类
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 设置宽度（像素）
     */
    public void setWidth(int width) {
        Window window = getWindow();
        // The window attributes are read, changed and set back. The change takes effect only on
        // setAttributes.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        window.setAttributes(params);
    }

    /**
     * 设置高度（像素）
     */
    public void setHeight(int height) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = height;
        window.setAttributes(params);
    }

    /**
     * Builds a BaseDialog from a layout. The dialog is made on the first create() or show(); the
     * setters called after that apply to it directly.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>>
            implements AnimAction, ResourcesAction, KeyboardAction, View.OnClickListener {

        private final Context mContext;
        private BaseDialog mDialog;
        private View mContentView;

        /**
         * Until a setter is called, the dialog uses the default animation chosen by gravity,
         * centred, wrap-content and cancelable.
         */
        private int mAnimStyle = ANIM_DEFAULT;
        private int mGravity = Gravity.CENTER;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean mCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        @Override
        public Context getContext() {
            return mContext;
        }

        /**
         * 设置布局，宽高取布局根节点的 layout_width / layout_height
         */
        public B setContentView(int id) {
            // The layout is inflated against a throwaway FrameLayout without being attached. This
            // keeps the root's layout_width and layout_height as LayoutParams, which a null parent
            // would drop.
            return setContentView(LayoutInflater.from(mContext).inflate(id, new FrameLayout(mContext), false));
        }

        public B setContentView(View view) {
            mContentView = view;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // A view without LayoutParams keeps the previous size, which is WRAP_CONTENT by
            // default.
            if (params != null) {
                mWidth = params.width;
                mHeight = params.height;
            }
            // After create, the new content goes straight into the live dialog.
            if (mDialog != null) {
                mDialog.setContentView(view);
            }
            return (B) this;
        }

        /**
         * 设置动画，ANIM_DEFAULT 时按重心选择
         */
        public B setAnimStyle(int id) {
            mAnimStyle = id;
            // Before create this only stores the value; create applies it.
            applyWindow();
            return (B) this;
        }

        public B setGravity(int gravity) {
            mGravity = gravity;
            applyWindow();
            return (B) this;
        }

        /**
         * 设置是否可以取消（返回键和点击外部）
         */
        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            if (mDialog != null) {
                // Back key and outside touch always follow the same flag.
                mDialog.setCancelable(cancelable);
                mDialog.setCanceledOnTouchOutside(cancelable);
            }
            return (B) this;
        }

        public <V extends View> V findViewById(int id) {
            // Needs setContentView first, since mContentView is null until then.
            return mContentView.findViewById(id);
        }

        /**
         * 设置点击事件，回调本类的 onClick
         */
        public void setOnClickListener(View... views) {
            for (View view : views) {
                view.setOnClickListener(this);
            }
        }

        /**
         * Empty here. Subclasses override it to handle the views passed to setOnClickListener.
         */
        @Override
        public void onClick(View v) {
        }

        public BaseDialog create() {
            // Each call makes a new dialog, and the builder then refers only to that one.
            mDialog = new BaseDialog(mContext, R.style.MyDialogStyle);
            mDialog.setContentView(mContentView);
            mDialog.setCancelable(mCancelable);
            mDialog.setCanceledOnTouchOutside(mCancelable);
            // Stored size, gravity and animation are applied after the content is set.
            applyWindow();
            return mDialog;
        }

        public void show() {
            // A dialog made once is reused by later show calls.
            if (mDialog == null) {
                create();
            }
            mDialog.show();
        }

        public void dismiss() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        public boolean isShowing() {
            return mDialog != null && mDialog.isShowing();
        }

        private void applyWindow() {
            if (mDialog == null) {
                return;
            }
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = mWidth;
            params.height = mHeight;
            params.gravity = mGravity;
            // ANIM_DEFAULT means the animation is chosen from the gravity at apply time.
            params.windowAnimations = mAnimStyle != ANIM_DEFAULT ? mAnimStyle : defaultAnim();
            window.setAttributes(params);
        }

        private int defaultAnim() {
            // START and END resolve to LEFT and RIGHT as for left-to-right. A combined gravity
            // such as BOTTOM|CENTER_HORIZONTAL matches no case and gets ANIM_SCALE.
            switch (Gravity.getAbsoluteGravity(mGravity, View.LAYOUT_DIRECTION_LTR)) {
                case Gravity.TOP:
                    return ANIM_TOP;
                case Gravity.BOTTOM:
                    return ANIM_BOTTOM;
                case Gravity.LEFT:
                    return ANIM_LEFT;
                case Gravity.RIGHT:
                    return ANIM_RIGHT;
                default:
                    return ANIM_SCALE;
            }
        }
    }
}
