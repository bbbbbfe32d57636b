/*
 * Posts a notification with the launcher icon and, when it is tapped, tries to open another app by
 * package name. notify stores the target package and context in static fields, then
 * sendNotification registers the click receiver once and posts a notification whose tap broadcasts
 * the "REFRESH" action. NotificationClickReceiver reads those same statics, so a tap acts on
 * whatever package the most recent notify call stored.
 */
package com.lanlabex.and;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.lanlabex.and.utils.GBUtils;

import java.io.InputStream;

public class QKNotification {
	public static int n = 1;
	public static boolean isAlreadyResgist;
	public static InputStream myInputStream;
	public static String TAG = "NOTI-TAG";
	public static String appPackageName = "";
	public static Context mCtx;

	public static void notify(Context mCtx, String packageName, String title, String txt) {
		
		Bitmap bgBmp = BitmapFactory.decodeResource(mCtx.getResources(),  GBUtils.getResId(mCtx, "R.drawable.ic_launcher"));
		// These statics must be set before posting, because the receiver reads them when the tap
		// arrives, possibly long after this call returns.
		appPackageName = packageName;
		QKNotification.mCtx=mCtx;
		sendNotification(mCtx, bgBmp, title,  txt);

	}
	public static class NotificationClickReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("gamebox", "BROADCAST ON RECEIVEE");

			// 跳转到指定app
			if(!appPackageName.equals("")) {
				// Reached only for a non-empty package name, so with the initial empty value a tap
				// launches nothing; otherwise launching needs GBUtils to report the app as
				// installed.
				if(GBUtils.getInstance().checkAppInstalled(mCtx, appPackageName)) {
					PackageManager packageManager = mCtx.getPackageManager();
					Intent intent1 = new Intent();

					intent1 = packageManager.getLaunchIntentForPackage(appPackageName);
					// getLaunchIntentForPackage gives null when the package has no launch
					// activity, so a toast is shown instead.
					if(intent1==null)
					{
						Toast.makeText(mCtx,"未安装",Toast.LENGTH_LONG).show();
					}
					else{
						mCtx.startActivity(intent1);
					}
				}
			}

		}
	}

	static NotificationClickReceiver myReceiver = new NotificationClickReceiver();

	private static void sendNotification(Context context, Bitmap icon,
			String title, String text) {

		// The flag stops repeated notify calls from registering the same receiver again.
		if(!isAlreadyResgist)
		{
			registReceiver(context);
		}

		// The tap sends an implicit "REFRESH" broadcast, which reaches myReceiver through the
		// filter added in registReceiver.
		Intent intent = new Intent("REFRESH");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,0,intent,0);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
						.setLargeIcon(icon)
						.setSmallIcon(GBUtils.getResId(context, "R.drawable.ic_launcher"))
						.setAutoCancel(true)
						.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
						.setContentTitle("" + title)
						.setContentText(text)
						.setContentIntent(pendingIntent);//设置通知点击事件

		// From Android O on, a notification needs a channel; reusing the same channel id on each
		// call keeps a single channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			String channelId = "10086"; // 通道id
			String channelName = "gamebox"; // 通道名称
			NotificationChannel channel = new NotificationChannel(channelId , channelName ,NotificationManager .IMPORTANCE_MAX );

			String description = "gamebox_notifi";
			channel.setDescription(description);
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//设置锁屏时是否显示
			channel.enableVibration(true);//设置通知出现时的震动（如果 android 设备支持的话）
			Uri uri = null;
			// The channel is given no sound, and on O and later the channel's settings govern
			// instead of the builder's defaults.
			channel.setSound(uri , null );//设置提示声
			channel.enableLights(true );


			notificationManager.createNotificationChannel(channel);
			//必须设置
			notification.setChannelId(channelId);
		}
		// Because the id is always 1, each new notification replaces the one already shown.
		notificationManager.notify(1,notification.build());
		Log.d("gamebox", "sendNotification af notify:" + text);
	}

	static void registReceiver(Context context)
	{
		Log.e("gamebox", "Regeist Receiver");
		IntentFilter filter=new IntentFilter();
		filter.addAction("REFRESH");
		context.registerReceiver(myReceiver, filter);
		isAlreadyResgist =  true;
	}
	static void unRegist(Context context)
	{
		context.unregisterReceiver(myReceiver);
	}
}
