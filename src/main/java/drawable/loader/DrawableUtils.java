/*
 * Shared helpers for the loader: sampled decoding of a file into a Bitmap, the cache directory,
 * file copy and callback dispatch. LoadTask and NetLoadCallback write images into the cache
 * directory, decode them with decodeSampledBitmap and report the result through notifySuccess,
 * which posts to the UI handler, or notifyFailed, which calls back on the current thread.
 */
package drawable.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.Toast;

import app.os.mainthread.MainHandler;

import com.tencent.qqmini.sdk.core.manager.ThreadManager;
import com.tencent.qqmini.sdk.launcher.log.QMLog;
import com.tencent.qqmini.sdk.utils.MiniSDKConst;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DrawableUtils {
  /**
   * Expects maxSize as {width, height}; a null or short array, an unreadable file or any decode
   * exception ends in a logged null.
   */
  public static Bitmap decodeSampledBitmap(int[] maxSize, String filePath) {
    try {
      int reqWidth = maxSize[0];
      int reqHeight = maxSize[1];
      final BitmapFactory.Options options = new BitmapFactory.Options();
      // The first decode reads only the dimensions, so no pixels are allocated before the sample
      // size is chosen.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(filePath, options);
      int height = options.outHeight;
      int width = options.outWidth;
      int inSampleSize = 1;
      if ((reqHeight > 0 && height > reqHeight) || (reqWidth > 0 && width > reqWidth)) {
        int halfHeight = height / 2;
        int halfWidth = width / 2;
        // Doubles the power-of-two sample size while both halved sides still reach the request;
        // for 4000x3000 with a request of 1000x1000, the halves are 2000x1500, size 1 passes, size
        // 2 gives 1000x750 and stops, so the image decodes at 2000x1500. A request side of zero or
        // less never stops the loop on its own.
        while ((halfHeight / inSampleSize) >= reqHeight
            && (halfWidth / inSampleSize) >= reqWidth) {
          inSampleSize *= 2;
        }
      }
      options.inSampleSize = inSampleSize;
      options.inJustDecodeBounds = false;
      return BitmapFactory.decodeFile(filePath, options);
    } catch (Exception e) {
      QMLog.e("MiniDrawable", "createFromFile: failed.", e);
      return null;
    }
  }

  public static void showToast(final Context context, final String text) {
    // Toast is shown on the main thread; calls from any other thread are posted to the main
    // handler.
    if (Looper.getMainLooper() == Looper.myLooper()) {
      Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    } else {
      MainHandler.mainHandler.post(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

  public static String getCacheDir() {
    File cacheFileDir = new File(MiniSDKConst.getMiniCacheFilePath(), "minigameimagecache");
    if (!cacheFileDir.exists()) {
      cacheFileDir.mkdirs();
    }
    return cacheFileDir.getAbsolutePath();
  }

  /**
   * Unlike notifySuccess, runs the callback synchronously on the caller's thread.
   */
  public static void notifyFailed(LoadCallback callback, DrawableLoadError error) {
    if (callback == null) {
      return;
    }
    callback.onFailed(error);
  }

  public static void notifySuccess(final LoadCallback callback, final Bitmap bitmap) {
    if (callback == null) {
      return;
    }
    ThreadManager.getUIHandler().post(new Runnable() {
      @Override
      public void run() {
        callback.onLoadSuccess(bitmap);
      }
    });
  }

  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Replaces destFile with a copy of sourceFile in 1 KB chunks; returns true only when the whole
   * source was read, and false on IOException, including a missing source, or OutOfMemoryError.
   */
  public static boolean copyFile(File sourceFile, File destFile) {
    boolean result = false;
    FileOutputStream fos = null;
    BufferedInputStream bfis = null;
    try {
      if (destFile.exists()) {
        destFile.delete();
      }
      fos = new FileOutputStream(destFile);
      bfis = new BufferedInputStream(new FileInputStream(sourceFile));
      byte[] bytes = new byte[1024];
      int readSize = 0;
      while ((readSize = bfis.read(bytes)) != -1) {
        fos.write(bytes, 0, readSize);
        fos.flush();
      }
      result = true;
    } catch (IOException e) {
      // copy failed, result stays false
    } catch (OutOfMemoryError error) {
      // copy failed, result stays false
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
        }
      }
      if (bfis != null) {
        try {
          bfis.close();
        } catch (IOException e) {
        }
      }
    }
    return result;
  }
}
