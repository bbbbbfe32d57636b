// Small working replacement for EasyHttp (not served): downloads a URL to a file with progress.
package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * start() fetches the URL on a worker thread (OkHttp, so the JVM's proxy settings apply) and
 * writes the body to the file; the listener hears start, progress (on each whole percent), then
 * success or failure, then end, all on the main thread. A failed download leaves what it wrote.
 * Once the owner's lifecycle is destroyed the call is cancelled and the listener hears nothing
 * more.
 */
public final class DownloadRequest {

    private static OkHttpClient sClient;

    private final LifecycleOwner mLifecycleOwner;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private HttpMethod mMethod = HttpMethod.GET;
    private File mFile;
    private String mUrl;
    private OnDownloadListener mListener;
    private Call mCall;

    public DownloadRequest(LifecycleOwner lifecycleOwner) {
        mLifecycleOwner = lifecycleOwner;
    }

    public DownloadRequest method(HttpMethod method) {
        mMethod = method;
        return this;
    }

    public DownloadRequest file(File file) {
        mFile = file;
        return this;
    }

    public DownloadRequest url(String url) {
        mUrl = url;
        return this;
    }

    public DownloadRequest listener(OnDownloadListener listener) {
        mListener = listener;
        return this;
    }

    public DownloadRequest start() {
        synchronized (DownloadRequest.class) {
            if (sClient == null) {
                sClient = new OkHttpClient();
            }
        }
        mCall = sClient.newCall(new Request.Builder().url(mUrl).method(mMethod.name(), null).build());
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onDownloadStart(mFile);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "EasyHttp-download").start();
        return this;
    }

    private void download() {
        try (Response response = mCall.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + mUrl);
            }
            File parent = mFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long total = body.contentLength();
            long done = 0;
            int lastProgress = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(mFile)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        final int progress = (int) (done * 100 / total);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onDownloadProgressChange(mFile, progress);
                                }
                            });
                        }
                    }
                }
            }
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDownloadSuccess(mFile);
                }
            });
        } catch (final IOException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDownloadFail(mFile, e);
                }
            });
        }
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onDownloadEnd(mFile);
            }
        });
    }

    /** Runs on the main thread unless the owner is gone, in which case the call is cancelled. */
    private void post(final Runnable runnable) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    mCall.cancel();
                    return;
                }
                runnable.run();
            }
        });
    }
}
