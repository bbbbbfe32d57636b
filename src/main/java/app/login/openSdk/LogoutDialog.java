/*
 * Shows a centered logout prompt filled with the user info stored in shared preferences. Confirm
 * logs out through OpenSdkLoginManager and closes the dialog; cancel only closes it.
 */
package app.login.openSdk;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.login.util.LoginUiUtil;

import com.tencent.qqmini.minigame.opensdk.OpenSdkLoginManager;
import com.tencent.qqmini.minigame.opensdk.R;
import com.tencent.qqmini.sdk.launcher.model.MiniAppInfo;

/**
 * 小程序退出提示弹窗
 *
 */
public class LogoutDialog extends Dialog implements View.OnClickListener {

    public LogoutDialog(Context context, final MiniAppInfo miniAppInfo) {
        super(context, R.style.mini_sdk_CustomAnimationDialog);
        initViews(context);
    }

    public final void initViews(Context context) {
        // Inflated without a parent, so the layout's root layout params are not applied until
        // setContentView attaches it.
        View root = LayoutInflater.from(context).inflate(R.layout.mini_sdk_dialog_logout, null);
        setContentView(root);
        root.findViewById(R.id.aouth_logout_cancel).setOnClickListener(this);
        root.findViewById(R.id.aouth_logout_conform).setOnClickListener(this);

        // The user info comes from OpenSdkLoginManager.getUserInfoFromSp and is bound into the
        // inflated root.
        LoginUiUtil.bindUserInfo(context, root, OpenSdkLoginManager.getUserInfoFromSp(context));

        //Set the correct size
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width and height wrap the content, and gravity centers the window.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        ((TextView) (findViewById(R.id.user_tips))).setText("当前登录账号");
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both buttons fall through to dismiss. Any other id returns early and leaves the dialog
        // open.
        if (id == R.id.aouth_logout_conform) {
            // Logout receives the clicked view's context, not the constructor's context.
            OpenSdkLoginManager.logout(view.getContext());
        } else if (id != R.id.aouth_logout_cancel) {
            return;
        }
        dismiss();
    }
}
