/*
 * A Runnable that shows a short toast telling the user a feature is not supported on this
 * platform. If it was built with an event named "saveAppToDesktop", the message points the user to
 * the top-right button for creating a desktop shortcut. With any other event, or with none, it
 * shows the generic message. Any throwable raised while showing the toast is logged and not
 * rethrown.
 */
package com.lanlabex.and.utils;

import android.content.Context;
import android.widget.Toast;

import com.tencent.qqmini.sdk.launcher.core.model.RequestEvent;
import com.tencent.qqmini.sdk.launcher.log.QMLog;
import com.tencent.qqmini.sdk.widget.MiniToast;

public final class ShortcutUnsupportedTips implements Runnable {
    public final Context context;
    private final RequestEvent requestEvent;

    public ShortcutUnsupportedTips(Context context, RequestEvent requestEvent) {
        this.context = context;
        this.requestEvent=requestEvent;
    }
    public ShortcutUnsupportedTips(Context context) {
        this.context = context;
        this.requestEvent=null;
    }

    @Override
    public void run() {
        try {
            if(requestEvent!=null){
                if ("saveAppToDesktop".equals(requestEvent.event)){
                    MiniToast.makeText(context, "当前平台暂不支持,请点击右上角按钮在弹出界面选择创建桌面快捷方式",
                            Toast.LENGTH_SHORT).show();
                }else {
                    MiniToast.makeText(context, "当前平台暂不支持该功能", Toast.LENGTH_SHORT).show();
                }
            }else {
                MiniToast.makeText(context, "当前平台暂不支持该功能", Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable e) {
            QMLog.e("ExternalSDKUtils", "checkAndShowUnSupportTips throw:", e);
        }
    }
}
