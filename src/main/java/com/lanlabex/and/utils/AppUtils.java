package com.lanlabex.and.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class AppUtils {
	/**
	 * 将dip或dp值转换为px值，保证尺寸大小不变
	 *
	 */
	public static int dp2px(Context context, float dipValue) {
		try {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dipValue * scale + 0.5f);
		} catch(Exception e) {
			return (int) (dipValue);
		}
	}

	/**
	 * 将px值转换为dip或dp值，保证尺寸大小不变
	 *
	 */
	public static int px2dp(Context context, float pxValue) {
		try {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (pxValue / scale + 0.5f);
		} catch (Exception e) {
			return (int) (pxValue);
		}
	}

	/**
	 * 获取屏幕宽度(像素)
	 *
	 */
	public static int getPhoneWidthPixels(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		if (wm != null)
			wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}


	/**
	 * 获取屏幕高度(像素)
	 *
	 */
	public static int getPhoneHeightPixels(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		if (wm != null)
			wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

}
