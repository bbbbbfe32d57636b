/*
 * Shows a bottom share sheet in a PopupWindow and carries out the chosen share, using the link,
 * title, desc and imgUrl strings from a JSON object. The constructor inflates the layout, sends
 * every option to onClick and starts building a JPEG thumbnail from imgUrl. show() places the
 * window at the bottom and runs two entrance animations. Each option first dismisses the window;
 * then shareToWx sends a web page message with the stored thumbnail bytes, shareToQQ sends a
 * target-URL share, and copyTextToClipboard copies the link.
 */
package com.lanlabex.and.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.app.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qqmini.minigame.opensdk.share.OpenSdkShareHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class BottomSheetPopup implements View.OnClickListener {
    private final RelativeLayout ll_up;
    private PopupWindow popupWindow;
    private final TextView btnCancel;
    private final LinearLayout llWechat;
    private final LinearLayout llWechatMoment;
    private final LinearLayout llShareQQ;
    private final LinearLayout llShareLink;
    private final View bottomSheetView;
    /**
     * Length in milliseconds of every animator started by startAnimLayout and startAnim.
     */
    private int animDuration = 500;
    private final LinearLayout popListView;
    /**
     * Source for all share text. Each share path reads its keys here with getString, so a missing
     * key throws JSONException, which is rethrown as RuntimeException.
     */
    private JSONObject shareParams;
    private String link;
    private String title;
    private String desc;
    private String imgUrl;
    private Bitmap bitmap;
    private Activity mContext;
    private Handler mHandler;
    private OpenSdkShareHelper mShareHelper = new OpenSdkShareHelper();
    /**
     * Compressed thumbnail set in the constructor's runnable. It stays null when no bitmap came
     * back, and shareToWx passes it as thumbData either way.
     */
    private byte[] bmpToByteArray;

    /**
     * context must be an Activity, because it is cast for runOnUiThread and the share SDK calls;
     * params must hold imgUrl or construction throws.
     */
    public BottomSheetPopup(Context context, JSONObject params, Handler handler) {
        shareParams = params;
        mContext = (Activity) context;
        mHandler = handler;
        bottomSheetView = LayoutInflater.from(context).inflate(R.layout.dialog_share_pop_v, null);
        popListView = bottomSheetView.findViewById(R.id.popListView);
        ll_up = bottomSheetView.findViewById(R.id.ll_up);
        btnCancel = bottomSheetView.findViewById(com.qk.custom.R.id.btn_cancel);
        llWechat = bottomSheetView.findViewById(R.id.ll_wechat);
        llWechatMoment = bottomSheetView.findViewById(R.id.ll_wechat_moment);
        llShareQQ = bottomSheetView.findViewById(R.id.ll_share_qq);
        llShareLink = bottomSheetView.findViewById(R.id.ll_share_link);

        llWechat.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        llWechatMoment.setOnClickListener(this);
        llShareQQ.setOnClickListener(this);
        llShareLink.setOnClickListener(this);

        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(bottomSheetView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        try {
            imgUrl = shareParams.getString("imgUrl");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Loads the image and, when a bitmap is returned, compresses it once without recycling the
        // source, so every later share reuses the stored bytes instead of compressing again.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bitmap = downShortcutICon(imgUrl);
                if (bitmap != null) bmpToByteArray = bmpToByteArray(bitmap, false);
            }
        });
    }

    /**
     * Clears popupWindow after dismissing, so a second dismiss does nothing. show() uses
     * popupWindow, so an instance can be shown only before its first dismiss.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Shows the sheet at the bottom with zero offset; startAnim puts each option row in its hidden
     * start state before sliding it in.
     */
    public void show() {
        popupWindow.showAtLocation(bottomSheetView, Gravity.BOTTOM, 0, 0);
        startAnimLayout();
        startAnim();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The cancel id comes from the com.qk.custom R class and the others
        // from the app's R class; unknown ids are ignored.
        switch (v.getId()) {
            case com.qk.custom.R.id.btn_cancel:
                // 取消按钮点击事件
                dismiss();
                break;
            case R.id.ll_wechat:
                shareToWx(true);
                break;
            case R.id.ll_wechat_moment:
                shareToWx(false);
                break;
            case R.id.ll_share_qq:
                shareToQQ();
                break;
            case R.id.ll_share_link:
                copyTextToClipboard();
                break;
            default:
                break;
        }
    }

    private void shareToQQ() {
        dismiss();
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
        Tencent.setIsPermissionGranted(true);
        Bundle params = new Bundle();

        try {
            link = shareParams.getString("link");
            title = shareParams.getString("title");
            desc = shareParams.getString("desc");
            imgUrl = shareParams.getString("imgUrl");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Builds a targetUrl request from title, summary, link and image URL strings read just
        // above. The listener below only logs the outcome; nothing else reacts to success, error
        // or cancel.
        params.putString("req_type", "targetUrl");
        params.putString("title", title);
        params.putString("summary", desc);

        params.putString("targetUrl", link);

        params.putString("imageUrl", imgUrl);
        params.putString("appName", "坚果游戏工具");

//      QQ分享:分享链接，标题，摘要（可选），分享图（可选）
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object o) {

                Log.d("onComplete测试", o.toString());
            }

            @Override
            public void onError(UiError uiError) {
                Log.d("onComplete测试", uiError.toString());
            }

            @Override
            public void onCancel() {
                Log.d("onComplete测试", "取消了");
            }

            @Override
            public void onWarning(int i) {
                Log.d("onComplete测试", "警告");
            }
        };
        tencent.shareToQQ(mContext, params, listener);
    }

    /**
     * Also callable from outside the sheet. It dismisses, reads link (throwing RuntimeException if
     * absent) and, when the clipboard service exists, copies the link as plain text and shows a
     * short toast.
     */
    public void copyTextToClipboard() {
        dismiss();
        try {
            link = shareParams.getString("link");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("label", link);
            clipboard.setPrimaryClip(clip);
            Toast toast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
            toast.setText("链接已复制");
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }


    /**
     * On each call the api instance is created anew, handed to GBUtils and registered, and the
     * message is built from keys read fresh from shareParams.
     */
    private void shareToWx(boolean isWxSession) {

        dismiss();

        try {
            link = shareParams.getString("link");
            title = shareParams.getString("title");
            desc = shareParams.getString("desc");
            imgUrl = shareParams.getString("imgUrl");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }


        // 通过WXAPIFactory工厂获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", false);
        GBUtils.getInstance().setmWXAPI(api);
        // 将应用注册到微信
        api.registerApp("YOUR_WX_APP_ID");
        // 初始化一个WXWebpageObject对象，填写分享的网页链接
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = link;
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        // Thumbnail prepared in the constructor: a square JPEG of at most 32 KB unless quality ran
        // down to 0. It is null when no bitmap was loaded.
        msg.thumbData = bmpToByteArray;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage"; // transaction字段用于唯一标识一个请求
        req.message = msg;
        if (isWxSession) {
            req.scene = SendMessageToWX.Req.WXSceneSession;// 发送给微信好友
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;// 发送到微信朋友圈
        }
        // 调用api接口，发送数据到微信
        //SendMessageToWX.Req.WXSceneSession是分享到微信好友
        //SendMessageToWX.Req.WXSceneTimeline是分享到微信朋友圈
        api.sendReq(req);
    }

    private void startAnimLayout() {
        // The value runs 1 to 0 to 1, so 20 * (1 - value) moves ll_up down to about 20 px at
        // mid-run and back to 0. The overshoot can carry it slightly past the end values before
        // settling.
        ValueAnimator alpha = ValueAnimator.ofFloat(1f, 0f, 1f);
        alpha.setDuration(animDuration);
        alpha.setInterpolator(new OvershootInterpolator());
        //数值更新监听器
        alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                float beta = 1 - alpha;
                ll_up.setTranslationY(20f * beta);
            }
        });
        alpha.start();
    }

    /**
     * Every child of popListView first jumps to 600 px down and fully transparent. Each animator
     * then runs 1 to 0, giving translation value * 600 and alpha 1 - value, so a row slides up
     * from 600 to 0 while fading in.
     */
    private void startAnim() {
        int n = popListView.getChildCount();
        //初始化position和alpha
        for (int i = 0; i < n; i++) {
            View child = popListView.getChildAt(i);
            child.setTranslationY(600f);
            child.setAlpha(0f);
        }
        int startDelay = 0;
        for (int i = 0; i < n; i++) {
            View child = popListView.getChildAt(i);
            ValueAnimator alpha = ValueAnimator.ofFloat(1f, 0f);
            alpha.setDuration(animDuration);
            alpha.setInterpolator(new OvershootInterpolator());
            //数值更新监听器
            alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    float beta = 1 - alpha;
                    child.setTranslationY(alpha * 600);
                    child.setAlpha(beta);
                }
            });
            // Staggers rows by 100 ms each. With four rows the delays are 0, 100, 200 and 300 ms,
            // and with a 500 ms duration the last row finishes at 800 ms.
            alpha.setStartDelay(startDelay);
            alpha.start();
            //延迟
            startDelay += 100;
        }

    }


    /**
     * The one-element array lets the anonymous target write the loaded bitmap into a local
     * variable. The method returns whatever onResourceReady has stored by the time into() returns,
     * and the caller checks that for null.
     */
    private Bitmap downShortcutICon(String imgUrl) {
        final Bitmap[] bitmap = new Bitmap[1];
        Glide.with(mContext)
                .asBitmap()
                .load(imgUrl)
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        bitmap[0] = (Bitmap) resource;
                    }
                });
        return bitmap[0];
    }


    /**
     * Encodes at quality 100, then keeps re-encoding at lower quality until the JPEG fits the size
     * limit or quality reaches 0.
     */
    private static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        byte[] result = bmpToByteArray(bmp, 100);
        Log.d(">>>", "zipBitmap: quality=100   size=" + result.length);
        int quality = 100;
        // The limit is 32 * 1024 = 32768 bytes. Quality drops by 10 down to 10, then by 1: 100,
        // 90, ..., 10, 9, ..., 1. Reaching 0 stops the loop and keeps the quality-1 result, which
        // may still be over the limit.
        while (result.length > 32 * 1024) {
            if (quality > 10) {
                quality -= 10;
            } else {
                quality -= 1;
            }
            if (quality <= 0) {
                Log.e(">>>", "zipBitmap: 失败，很无奈清晰度已经降为0，但压缩的图像依然不符合微信的要求，最后size=" + result.length);
                break;
            }
            result = bmpToByteArray(bmp, quality);
            Log.d(">>>", "zipBitmap: quality=" + quality + "   size=" + result.length);
        }

        // The constructor passes false, so its bitmap stays usable after compression.
        if (needRecycle) {
            bmp.recycle();
        }

        return result;
    }

    /**
     * Crops a square with side min(width, height) from the top-left corner, draws it into an
     * RGB_565 bitmap and JPEG-encodes it. For example, a 300x200 source gives a 200x200 crop
     * covering pixels (0,0) to (200,200). The initial 100 values are always overwritten.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, int quality) {
        int width = 100;
        int hight = 100;
        if (bmp.getHeight() > bmp.getWidth()) {
            width = bmp.getWidth();
            hight = bmp.getWidth();
        } else {
            width = bmp.getHeight();
            hight = bmp.getHeight();
        }
        Bitmap dstbmp = Bitmap.createBitmap(width, hight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(dstbmp);
        canvas.drawBitmap(bmp, new Rect(0, 0, width, hight), new Rect(0, 0, width, hight), null);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        dstbmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        // The temporary square is recycled right after encoding; only the byte array leaves the
        // method, and bmp is left as it was.
        dstbmp.recycle();
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            width = bmp.getHeight();
            hight = bmp.getHeight();
        }

        return result;
    }
}
