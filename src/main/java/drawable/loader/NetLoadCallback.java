/*
 * Handles the OkHttp response for a LoadTask download. A successful body is streamed into the
 * cache file named by cacheName, then decoded with the requested maxSize and reported. Request
 * errors give REQUEST_ERROR, non-2xx replies and failed writes give DOWNLOAD_ERROR, and
 * undecodable files give CREATE_ERROR. It runs on the thread OkHttp uses for callbacks, so
 * notifyFailed reaches the LoadCallback there while notifySuccess posts to the UI handler.
 */
package drawable.loader;

import android.graphics.Bitmap;

import com.tencent.qqmini.sdk.launcher.log.QMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class NetLoadCallback implements Callback{
  public final LoadCallback callback;
  public final String cacheName;
  public final int[] maxSize;
  public NetLoadCallback(LoadCallback callback, String cacheName, int[] maxSize) {
    this.callback = callback;
    this.cacheName = cacheName;
    this.maxSize = maxSize;
  }

  @Override
  public void onFailure(Call call, IOException e) {
    DrawableUtils.notifyFailed(callback,DrawableLoadError.REQUEST_ERROR);
  }

  @Override
  public void onResponse(Call call, Response response) {
    boolean isSuccessful = response.isSuccessful();
    // Only a 2xx status with a body is saved; anything else goes to the else branch, which closes
    // the response.
    if (isSuccessful && response.body() != null) {
      File cacheFile = new File(DrawableUtils.getCacheDir(), cacheName);
      InputStream is = null;
      FileOutputStream fos = null;
      try {
        // An old cache file for the same url is replaced rather than appended to.
        if (cacheFile.exists()) {
          cacheFile.delete();
        }
        cacheFile.createNewFile();
        fos = new FileOutputStream(cacheFile);
        is = response.body().byteStream();
        byte[] buf = new byte[4096];
        int len = 0;
        while ((len = is.read(buf)) != -1) {
          fos.write(buf, 0, len);
        }
        fos.flush();
      } catch (Exception e) {
        QMLog.e("MiniDrawable", "loadFromNet: failed.", e);
        // A download cut short is neither kept in the cache nor decoded.
        cacheFile.delete();
        DrawableUtils.notifyFailed(callback,DrawableLoadError.DOWNLOAD_ERROR);
        return;
      } finally {
        // Closing in finally covers both the early return after a failed write and the normal
        // path.
        DrawableUtils.closeQuietly(is);
        DrawableUtils.closeQuietly(fos);
      }

      // a complete file that cannot be decoded reports CREATE_ERROR
      Bitmap bitmap = DrawableUtils.decodeSampledBitmap(maxSize, cacheFile.getAbsolutePath());
      if(bitmap != null) {
        DrawableUtils.notifySuccess(callback,bitmap);
      } else {
        DrawableUtils.notifyFailed(callback,DrawableLoadError.CREATE_ERROR);
      }
    } else {
      response.close();
      DrawableUtils.notifyFailed(callback,DrawableLoadError.DOWNLOAD_ERROR);
    }
  }
}
