/*
 * Shows an explanation dialog with a title and text at the top of the screen, and hides it,
 * posting all dialog work to the main thread. getInstance builds a fresh instance on each call and
 * the setters return that latest instance, so a chain such as
 * getInstance().setTitle(..).setContent(..).show(ctx) configures a single object. The Dialog
 * itself sits in a static field, so hide, hideDelayed and isShowing on any instance act on
 * whichever dialog was shown last.
 */
package com.lanlabex.and.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanlabex.app.R;

public class PermissionsDescriptionDialog {
    private String content = "" ;
    private String title;
  private boolean flag;
    /**
     * Shared by all instances: show replaces it, and hide or hideDelayed set it to null after
     * dismissing it.
     */
    public static Dialog dialog;
    /**
     * Reassigned on each getInstance call; the setters return this field rather than this.
     */
    private static PermissionsDescriptionDialog minstance;
   private OnOperateListener operateListener;
    public static PermissionsDescriptionDialog getInstance() {
        minstance = new PermissionsDescriptionDialog();
        return minstance;
    }

    /**
     * Bound to the main looper, so show and hide may be called from any thread; their posted tasks
     * run in posting order.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public void show(final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A dialog that is still showing is dismissed before the new one is built, so only
                // one is on screen at a time.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = new Dialog(context, R.style.MyDialogStyle);
                View inflate = View.inflate(context, R.layout.alert_permissons_dialog, null);
                dialog.setContentView(inflate);
                initView(inflate);
                // Not cancelable, so Back or a tap outside does not close it; it closes only
                // through hide or hideDelayed.
                dialog.setCancelable(false);
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // The width is 18/20 of the screen height in landscape and of the width in
                // portrait, divided first in integer arithmetic. For example, a height of 1080
                // gives 1080/20 = 54 and 54*18 = 972. The context must be an Activity, because the
                // size helpers cast it.
                if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
                    /**横屏*/
                    lp.width = getScreenHeight(context)/20*18;
                }else{
                    lp.width = getScreenWidth(context)/20*18;
                }
                dialogWindow.setGravity(Gravity.TOP);
                dialogWindow.setAttributes(lp);
                dialog.show();
            }
        });
    }

    private void initView( View inflate) {
        TextView tvTitle = inflate.findViewById(R.id.tv_tvitle);
        // A null or empty title hides the title view.
        if(!TextUtils.isEmpty(title)){
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }else{
            tvTitle.setVisibility(View.GONE);
        }
        TextView tvContent = inflate.findViewById(com.qk.custom.R.id.tv_content);
        tvContent.setText(content);
    }

    public void hide() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(dialog==null){
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    public boolean isShowing() {
        if(dialog!=null){
            return dialog.isShowing();
        }else {
            return false;
        }
    }

    /**
     * Dismisses whatever dialog is current when the delay ends, which may be one shown after this
     * call.
     */
    public void hideDelayed(long delayTime) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(dialog==null){
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }, delayTime);
    }


    public PermissionsDescriptionDialog setContent(String content) {
        this.content=content;
        return minstance;
    }
    public PermissionsDescriptionDialog setTitle(String title) {
        this.title=title;
        return minstance;
    }
    public PermissionsDescriptionDialog setContent(String content,boolean flag) {
        this.content=content;
        this.flag=flag;
        return minstance;
    }
    public PermissionsDescriptionDialog setOperateListener(OnOperateListener operateListener) {
        this.operateListener=operateListener;
        return minstance;
    }
    public interface OnOperateListener {
        public void onCancel();
        public void onSure();
    }
    /**
     * Casts the context to Activity, so any other context throws ClassCastException.
     */
    public static int getScreenWidth(Context context)
    {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.i("widthPixels",dm.widthPixels + "");
        return dm.widthPixels;
    }

    /**
     * @return the screen height in pixels.
     */
    public static int getScreenHeight(Context context)
    {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

}
