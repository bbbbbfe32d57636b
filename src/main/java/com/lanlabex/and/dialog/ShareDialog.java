/*
 * Presents a share sheet that sends a web link to WeChat chat, WeChat moments or QQ, or copies the
 * link to the clipboard. The Builder is created with an Activity; the constructor loads the
 * layout, wires the click listeners and starts the entry animation. Callers then pass setShareLink
 * a JSON object holding link, title, desc and imgUrl. setShareLink also tries to turn the image at
 * imgUrl into a compressed JPEG thumbnail. Each click reads the keys it needs from that JSON,
 * checks the target app's package is installed, sends the request through the Tencent SDK and
 * dismisses the sheet.
 */
package com.lanlabex.and.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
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
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *    desc   : 分享到qq和微信
 *
 */
public final class ShareDialog {

    /**
     * Share sheet for WeChat chat, WeChat moments, QQ and link copy. The share parameters and the
     * thumbnail bytes are static, so the last Builder built or configured sets them for every
     * instance.
     */
    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        private View bottomSheetView;
        private TextView btnCancel;
        /**
         * Length in ms of each menu item's slide-in animation in startAnim.
         */
        private int animDuration = 500;
        private LinearLayout llWechat;
        private LinearLayout llWechatMoment;
        private LinearLayout llShareQQ;
        private LinearLayout llShareLink;
        private RelativeLayout ll_up;
        /**
         * Kept as an Activity because setShareLink needs runOnUiThread and the QQ SDK share call
         * takes an Activity.
         */
        private Activity context;
        private LinearLayout popListView;
        /**
         * Static, so every share action reads whichever JSON was passed to setShareLink most
         * recently.
         */
        private static JSONObject shareParams;
        private static String imgUrl;//图片url
        private static String title;
        private static String desc;
        private static String link;
        /**
         * JPEG thumbnail sent as WeChat thumbData. It stays null until a bitmap is converted, and
         * it is only overwritten when a new bitmap arrives.
         */
        private static byte[] bmpToByteArray;



        public Builder(Activity context) {
            super(context);
            this.context =  context;
            setContentView(R.layout.dialog_share_pop_v);
            initView();
        }
        /**
         * The imgUrl key is required: a missing key turns the JSONException into a
         * RuntimeException before any download starts. The thumbnail work goes through
         * runOnUiThread, so it runs at once when called on the UI thread and is posted otherwise.
         */
        public Builder setShareLink(JSONObject shareParams) {
            // This assigns the static field through the instance, so the value is shared by all
            // builders.
            this.shareParams = shareParams;
            try {
                imgUrl = shareParams.getString("imgUrl");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            context.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    Bitmap bmp = downShortcutICon(imgUrl);
                    // When no bitmap came back, the previous thumbnail bytes, or null, stay in
                    // place.
                    if (bmp!=null){
                        bmpToByteArray = bmpToByteArray(bmp , false);
                    }
                 }
            });

            return this;
        }

        private void initView() {
            // The cancel button id comes from a separate R class, com.qk.custom.R. onClick matches
            // against that same id.
            btnCancel = findViewById(com.qk.custom.R.id.btn_cancel);
            llWechat = findViewById(R.id.ll_wechat);
            llWechatMoment = findViewById(R.id.ll_wechat_moment);
            llShareQQ = findViewById(R.id.ll_share_qq);
            llShareLink = findViewById(R.id.ll_share_link);
            popListView = findViewById(R.id.popListView);

            llWechat.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
            llWechatMoment.setOnClickListener(this);
            llShareQQ.setOnClickListener(this);
            llShareLink.setOnClickListener(this);
            // The items start animating during construction, as soon as the views are looked up.
            startAnim();
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_wechat:
                    // Both WeChat targets check the package com.tencent.mm. In every share branch
                    // the sheet is dismissed whether or not the app was found.
                    if (isAppInstalled("com.tencent.mm")  ){
                        // true selects the chat session scene and false selects moments.
                        shareToWx(true);
                    }else{
                        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                        toast.setText("未检测到微信应用，请先安装微信应用");
                        toast.show();
                    }
                    dismiss();
                    break;
                case R.id.ll_wechat_moment:
                    if (isAppInstalled("com.tencent.mm")  ){
                        shareToWx(false);
                    }else{
                        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                        toast.setText("未检测到微信应用，请先安装微信应用");
                        toast.show();
                    }

                    dismiss();
                    break;
                case R.id.ll_share_qq:
                    if (isAppInstalled("com.tencent.mobileqq")  ){
                        shareToQQ();
                    }else{
                        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                        toast.setText("未检测到QQ应用，请先安装QQ应用");
                        toast.show();
                    }

                    dismiss();
                    break;
                case R.id.ll_share_link:
                    copyTextToClipboard();
                    dismiss();
                    break;
                // This must be the com.qk.custom.R id, because that is the id initView looked up.
                case com.qk.custom.R.id.btn_cancel:
                    dismiss();
                    break;
                default:
                    break;
            }
        }


        /* * 分享朋友圈/好友皆可
         * @param isWx 是否是微信  true是分享朋友，false分享朋友圈*/
        private void shareToWx(boolean isWx) {
            // All four keys are required. Any missing one throws a RuntimeException and no request
            // is sent.
            try {
                link = shareParams.getString("link");
                title = shareParams.getString("title");
                desc = shareParams.getString("desc");
                imgUrl = shareParams.getString("imgUrl");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            String appid = "WX_APP_ID";//参数根据申请的信息填写
            IWXAPI wxApiApi;
            // A new API object is created and registered on every share, and it is handed to the
            // GBUtils singleton before the request goes out.
            wxApiApi = WXAPIFactory.createWXAPI(context, appid, false);
            GBUtils.getInstance().setmWXAPI(wxApiApi);
            wxApiApi.registerApp(appid);

            WXWebpageObject webpageObject = new WXWebpageObject();

            webpageObject.webpageUrl = link;
            final WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = title;
            msg.description = desc;

            // This may be null or stale, depending on whether setShareLink's conversion produced
            // bytes.
            msg.thumbData = bmpToByteArray;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is a fixed string rather than a unique value per request.
            req.transaction = "webpage";
            req.message = msg;

            /*
             * WXSceneSession 分享到聊天界面  WXSceneTimeline分享到朋友圈  WXSceneFavorite添加到收藏
             * 默认分享到聊天界面
             */
            if (isWx) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }

            wxApiApi.sendReq(req);
        }

        /** 分享到qq */
        private void shareToQQ() {
            // The sheet is dismissed here and again by onClick after this method returns.
            dismiss();
            Tencent mTencent = Tencent.createInstance("QQ_APP_ID", context);
            Tencent.setIsPermissionGranted(true);

            try {
                link = shareParams.getString("link");
                title = shareParams.getString("title");
                desc = shareParams.getString("desc");
                imgUrl = shareParams.getString("imgUrl");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            // The QQ request carries the image as the imgUrl string itself, not as the compressed
            // thumbnail bytes used for WeChat. desc is sent under the summary key.
            Bundle params = new Bundle();
            params.putString("req_type", "targetUrl");
            params.putString("title", title);
            params.putString("summary", desc);
            params.putString("targetUrl", link);
            params.putString("imageUrl", imgUrl);
            params.putString("appName", "坚果游戏工具");
            // Every callback only logs, so share success, failure and cancellation are not
            // reported back to the caller.
            mTencent.shareToQQ(context, params, new IUiListener() {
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

            });
        }

        /** 复制文本到粘贴板*/
        public void copyTextToClipboard( ) {
            // Only the link key is required here. The toast appears only when the clipboard
            // service is available.
            dismiss();
            try {
                link = shareParams.getString("link");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            //获取剪贴板管理器
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // 创建普通字符型ClipData 创建一个新的文本clip对象
            if (cmb != null) {
                ClipData mClipData = ClipData.newPlainText("label", link);
                // 将ClipData内容放到系统剪贴板里。
                cmb.setPrimaryClip(mClipData);
                // The toast ends up short, because setDuration overrides the length given to
                // makeText.
                Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
                toast.setText("链接已复制");
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        }


        /* * 下载图片 glide*/
        private Bitmap downShortcutICon(String url) {
            // The single-element array lets the anonymous Glide target write into this frame. The
            // method returns the element as it stands when into() returns, which is null until
            // onResourceReady has run.
            final Bitmap[] bitmap = new Bitmap[1];
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            bitmap[0] = resource;
                        }
                    });
            return bitmap[0];
        }




        /**
         * 生成压缩后的图片
         * @param bmp
         * @param needRecycle
         * @return
         */
        private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
            // The loop recompresses until the JPEG is at most 1024 * 32 = 32768 bytes. Quality
            // starts at 100.
            int options = 100;
            byte[] result = bmpToByteArray(bmp, options);
            Log.d(">>>", "zipBitmap: quality=" + options + "   size=" + result.length);

            while (result.length > 1024 * 32) {
                //不符合微信的缩略图大小，那就压缩之
                //方式1：use Bitmap.compress 以不均匀的频率减少分享的缩略图的清晰度减少大小
                if (options > 10) {
                    options -= 10;
                } else {
                    options -= 1;
                }
                if (options <= 0) {
                    Log.e(">>>", "zipBitmap: 失败，很无奈清晰度已经降为0，但压缩的图像依然不符合微信的要求，最后size=" + result.length);
                    break;
                }
                result = bmpToByteArray(bmp, options);
                Log.d(">>>", "zipBitmap: quality=" + options + "   size=" + result.length);

            }

            // The source is recycled only when asked; setShareLink passes false, so its bitmap is
            // kept.
            if (needRecycle) {
                bmp.recycle();
            }
            return result;
        }


        /**
         * 将Bitmap转成byte字符
         * @param bitmap
         * @param quality
         * @return
         */
        public static byte[] bmpToByteArray(Bitmap bitmap, int quality) {
            // Width and height both take the shorter side, giving a top-left square crop; for
            // example, 800×600 becomes 600×600. RGB_565 drops the alpha channel before JPEG
            // encoding.
            int width = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getWidth() : bitmap.getHeight();
            int heigth = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getWidth() : bitmap.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, heigth, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bmp);
            while (true) {
                canvas.drawBitmap(bitmap, new Rect(0, 0, width, heigth), new Rect(0, 0, width, heigth), null);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
                // This recycles the intermediate square, not the caller's bitmap. Each call
                // creates a fresh square.
                bmp.recycle();
                byte[] result = output.toByteArray();
                // Closing a ByteArrayOutputStream has no effect, so the result is returned on this
                // pass.
                try {
                    output.close();
                    return result;
                } catch (Exception e) {
                    width = bitmap.getHeight();
                    heigth = bitmap.getHeight();
                }
            }
        }



        /** 检查应用是否安装 */
        public boolean isAppInstalled(String packageName) {
            PackageManager packageManager = context.getPackageManager();
            try {
                // getPackageInfo throws NameNotFoundException when the package is not present, and
                // that maps to false.
                packageManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            return true;
        }

        private void startAnim() {
            // The first loop hides every child and shifts it 600 px down before any animator
            // starts, so no item is drawn at its final place first.
            int itemCount = popListView.getChildCount();
            // 先把每一项都设置为透明的
            for (int i = 0; i < itemCount; i++) {
                View child = popListView.getChildAt(i);
                child.setTranslationY(600);
                child.setAlpha(0);
            }

            // 这个start延迟用来逐个启动动画显示菜单项
            long start = 0;

            for (int i = 0; i < itemCount; i++) {
                final View child = popListView.getChildAt(i);
                // The value runs from 1 to 0, mapping translation 600 → 0 px and alpha 0 → 1.
                // OvershootInterpolator carries the value below 0, so items rise past their rest
                // position and then settle.
                ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
                animator.setDuration(animDuration);
                animator.setInterpolator(new OvershootInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        child.setTranslationY(600 * value);
                        child.setAlpha(1 - value);
                    }
                });
                // Delays grow by 100 ms per item. With four children they start at 0, 100, 200 and
                // 300 ms, and the last one finishes at 800 ms.
                animator.setStartDelay(start);
                animator.start();

                // 通过设置延迟逐个显示按钮
                start += 100;
            }
        }
    }
}
