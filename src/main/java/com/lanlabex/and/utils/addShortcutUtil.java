/*
 * Creates a pinned home-screen shortcut for a mini app. downShortcutICon loads the app icon as a
 * bitmap through Glide and passes it to addShortCutCompact. That method builds a shortcut whose
 * intent opens Jump1Activity with the app's id, source, custom info and scene. It then asks the
 * launcher to pin the shortcut and answers the request event according to the result. The last
 * built ShortcutInfoCompat is kept in a static field that all calls share.
 */
package com.lanlabex.and.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanlabex.and.activity.Jump1Activity;
import com.quicksdk.receive.ShortcutReceiver;
import com.tencent.qqmini.sdk.launcher.core.model.RequestEvent;
import com.tencent.qqmini.sdk.launcher.model.MiniAppInfo;

public class addShortcutUtil {
    /**
     * Overwritten by each addShortCutCompact call that gets past the version check.
     */
    private static ShortcutInfoCompat info;

    public static void downShortcutICon(final Context mContext, final MiniAppInfo miniAppInfo, final boolean showToast, final RequestEvent requestEvent){
        // Any event other than the desktop-save request returns here without answering the event.
        if(!requestEvent.event.equals("saveAppToDesktop")){
            return;
        }
        // A one-element array so the anonymous callback can store the loaded bitmap.
        final Bitmap[] bitmap = new Bitmap[1];
        Glide.with(mContext).asBitmap().load(miniAppInfo.iconUrl).into(new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, Transition transition) {
                bitmap[0] = (Bitmap) resource;
                if(bitmap[0] != null){
                    // Below API 23 nothing is created, and this path leaves the event unanswered.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        addShortCutCompact(mContext,miniAppInfo,bitmap[0],showToast,requestEvent);
                    }
                }
            }
        });
    }
    public static void addShortCutCompact(Context context, MiniAppInfo info, Bitmap bitmap, boolean showToast, RequestEvent event) {
        // When the launcher cannot pin shortcuts, the event fails and a toast explains why before
        // anything is built.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            event.fail("创建快捷方式失败");
            Toast.makeText(context, "启动器不支持固定快捷方式", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(context, Jump1Activity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("appId",info.appId);
        intent.putExtra("source","shortCut");
        intent.putExtra("subUid",info.customInfo);
        intent.putExtra("scene",info.launchParam.scene);

        // An icon is built only above API 24. On API 23 or 24, both of which the Glide path lets
        // through, the user sees the low-version toast and the event fails.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
            IconCompat icon = IconCompat.createFromIcon(Icon.createWithBitmap(bitmap));
            // The app id serves as the shortcut id and the app name as its label.
            addShortcutUtil.info = new ShortcutInfoCompat.Builder(context, info.appId)
                    .setIcon(icon)
                    .setShortLabel(info.name)
                    .setIntent(intent)
                    .build();
        }else {
            Toast.makeText(context,"系统版本低，无法创建快捷方式",Toast.LENGTH_SHORT).show();
            event.fail("创建快捷方式失败");
            // no shortcut info was built, so there is nothing to pin
            return;
        }

        Log.e("miniappicon",info.iconUrl);
        Intent shortcutInfo = new Intent(context, ShortcutReceiver.class);
        // The launcher sends this broadcast to ShortcutReceiver once the shortcut is pinned.
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent.
        PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(context, 0, shortcutInfo, PendingIntent.FLAG_UPDATE_CURRENT);
        boolean success = ShortcutManagerCompat.requestPinShortcut(context, addShortcutUtil.info, shortcutCallbackIntent.getIntentSender());
        // The result depends on both the request outcome and whether the manufacturer name
        // contains the checked string. For other manufacturers, a successful request answers ok
        // only when showToast is true, and a failed one matches no branch and leaves the event
        // unanswered. For the matched manufacturer, the result is saved under createShortcut as
        // "1" or "-1", and only a failure answers the event.
        if(success && !Build.MANUFACTURER.toLowerCase().contains("huawei")){
            if(showToast){
                event.ok();
                Toast.makeText(context,"快捷方式已创建，如桌面未发现快捷方式，请开启允许创建方式后重新创建",Toast.LENGTH_LONG).show();
            }
        }else if(!success && Build.MANUFACTURER.toLowerCase().contains("huawei")){
            Toast.makeText(context,"创建快捷方式失败",Toast.LENGTH_LONG).show();
            GBUtils.saveString(context,"createShortcut","-1");
            event.fail("创建快捷方式失败");
        }else if(success && Build.MANUFACTURER.toLowerCase().contains("huawei")){
            GBUtils.saveString(context,"createShortcut","1");
        }
    }
}
