/*
 * Builds a full-screen splash from two layers stacked in this FrameLayout. The first is a white
 * layer holding a background picture scaled to the display height. The second is a transparent
 * layer with a logo centered in the space left above a slogan. The orientation at construction
 * time picks the landscape or portrait drawables, and the logo and slogan widths are fractions of
 * the real display width. Everything is created once in the constructor, and nothing reacts to
 * later configuration changes.
 */
package com.lanlabex.and.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanlabex.app.R;

public class SplashView extends FrameLayout {

    public SplashView(Context context) {
        super(context);
        createView(context);
    }

    private void createView(Context context) {

        LinearLayout rootLL = new LinearLayout(context);
        rootLL.setOrientation(LinearLayout.VERTICAL);
        rootLL.setGravity(Gravity.CENTER);
        rootLL.setBackgroundColor(Color.WHITE);

        // ---------bg
        ImageView ivBg = new ImageView(context);
        ivBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // getRealMetrics reports the full physical display size, including areas used by system
        // bars, so the background is sized to the whole screen rather than the app window.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics);
        Bitmap bgBitmap;
        int orientation= getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bgBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.nut_sdk_splash_background_landscape);
            // Scales the bitmap so its height equals the display height and keeps the aspect
            // ratio; for example, a 1080x1920 bitmap on a 2400-pixel-tall display gives scale 1.25
            // and a 1350x2400 result, which CENTER_CROP then centers and crops to the view bounds.
            float scale = ((float)displayMetrics.heightPixels) /bgBitmap.getHeight();
            ivBg.setImageBitmap(Bitmap.createScaledBitmap(bgBitmap, (int) (bgBitmap.getWidth() * scale), displayMetrics.heightPixels, false));
        } else {
            bgBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.nut_sdk_splash_background_portrait);
            float scale = ((float)displayMetrics.heightPixels) /bgBitmap.getHeight();
            ivBg.setImageBitmap(Bitmap.createScaledBitmap(bgBitmap, (int) (bgBitmap.getWidth() * scale), displayMetrics.heightPixels, false));
        }

        rootLL.addView(ivBg);

        // ---------content
        LinearLayout llContent = new LinearLayout(context);
        llContent.setOrientation(LinearLayout.VERTICAL);
        llContent.setGravity(Gravity.CENTER);
        llContent.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout llCenter = new LinearLayout(context);
        llCenter.setOrientation(LinearLayout.VERTICAL);
        llCenter.setGravity(Gravity.CENTER);
        llCenter.setBackgroundColor(Color.TRANSPARENT);
        // Weight 1 makes this block take all the height the slogan does not use, so the logo is
        // centered in the upper area and the slogan sits at the bottom of the content layer.
        llCenter.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        ImageView ivLogo = new ImageView(context);
        ivLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageView ivSlogan = new ImageView(context);
        ivSlogan.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivSlogan.setImageResource(R.drawable.nut_sdk_splash_slogan);

        LinearLayout.LayoutParams logoLayoutParams, sloganLayoutParams;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ivLogo.setImageResource(R.drawable.nut_sdk_splash_logo_landscape);
            // Widths are fractions of the display width; on a 2400-pixel-wide landscape display
            // the logo gets 857 pixels and the slogan 666 pixels.
            logoLayoutParams = new LinearLayout.LayoutParams((int)(displayMetrics.widthPixels/2.8), ViewGroup.LayoutParams.WRAP_CONTENT);
            sloganLayoutParams = new LinearLayout.LayoutParams((int)(displayMetrics.widthPixels/3.6), ViewGroup.LayoutParams.WRAP_CONTENT);

            // Margins in LayoutParams are raw pixels, so these gaps do not scale with screen
            // density.
            logoLayoutParams.bottomMargin=80;
            sloganLayoutParams.bottomMargin=24;
        } else {
            ivLogo.setImageResource(R.drawable.nut_sdk_splash_logo_portrait);
            logoLayoutParams = new LinearLayout.LayoutParams((int)(displayMetrics.widthPixels/2.4), ViewGroup.LayoutParams.WRAP_CONTENT);
            sloganLayoutParams = new LinearLayout.LayoutParams((int)(displayMetrics.widthPixels/1.8), ViewGroup.LayoutParams.WRAP_CONTENT);

            logoLayoutParams.bottomMargin=420;
            sloganLayoutParams.bottomMargin=36;
        }

        ivLogo.setLayoutParams(logoLayoutParams);
        ivSlogan.setLayoutParams(sloganLayoutParams);

        llCenter.addView(ivLogo);
        llContent.addView(llCenter);
        llContent.addView(ivSlogan);
        // background first, the logo and slogan over it
        addView(rootLL);
        addView(llContent);
    }
}
