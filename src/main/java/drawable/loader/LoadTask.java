/*
 * Loads one image for a callback, trying a cached copy first, then a network download or a local
 * file. The cache file is named by the MD5 of the url inside getCacheDir(), the same name
 * NetLoadCallback writes to, so a finished download or copy serves later runs for that url.
 * Success arrives on the UI handler; failures arrive on the thread running run or the OkHttp
 * callback.
 */
package drawable.loader;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.qqmini.minigame.external.net.MiniOkHttpClientFactory;
import com.tencent.qqmini.sdk.launcher.log.QMLog;
import com.tencent.qqmini.sdk.launcher.utils.MD5Utils;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class LoadTask implements Runnable{
  public final String url;
  public final int[] maxSize;
  public final LoadCallback callback;

  public LoadTask(String url, int[] maxSize, LoadCallback callback) {
    this.url = url;
    this.maxSize = maxSize;
    this.callback = callback;
  }

  @Override
  public void run() {
    if (TextUtils.isEmpty(url)) {
      DrawableUtils.notifyFailed(callback,DrawableLoadError.PARAMS_ERROR);
      return;
    }
    final String cacheName = MD5Utils.toMD5(url);
    //从缓存加载
    {
      File cacheFile = new File(DrawableUtils.getCacheDir(), cacheName);
      if (cacheFile.exists()) {
        // A cache file that fails to decode is not reported; the task falls through and fetches
        // the image again, overwriting that file.
        Bitmap bitmap = DrawableUtils.decodeSampledBitmap(maxSize,cacheFile.getAbsolutePath());
        if (bitmap != null) {
          DrawableUtils.notifySuccess(callback,bitmap);
          QMLog.i("MiniDrawable", "load from cache!");
          return;
        }
      }
    }
    boolean isNetPath = url.startsWith("https://") || url.startsWith("http://");

    if(isNetPath) {
      Request okRequest = new Request.Builder()
              .url(url)
              .build();
      OkHttpClient myOkHttpClient = MiniOkHttpClientFactory.getDownloadClient();
      // enqueue returns at once; the result is reported later by NetLoadCallback on an OkHttp
      // thread.
      myOkHttpClient.newCall(okRequest).enqueue(new NetLoadCallback(callback,cacheName,maxSize));

    } else {
      File localFile = new File(url);
      if(localFile.exists()) {
        File cachedFile = new File(DrawableUtils.getCacheDir(), cacheName);
        // The local file is decoded from its cache copy, so the next run for this url hits the
        // cache.
        boolean copySuccess = DrawableUtils.copyFile(localFile, cachedFile);
        if(copySuccess) {
          Bitmap bitmap = DrawableUtils.decodeSampledBitmap(maxSize, cachedFile.getAbsolutePath());
          if(bitmap != null) {
            DrawableUtils.notifySuccess(callback, bitmap);
          } else {
            DrawableUtils.notifyFailed(callback, DrawableLoadError.CREATE_ERROR);
            return;
          }
        } else {
          DrawableUtils.notifyFailed(callback,DrawableLoadError.LOCAL_PATH_ERROR);
        }
      }else{
        DrawableUtils.notifyFailed(callback,DrawableLoadError.LOCAL_PATH_ERROR);
      }
    }
  }
}
