// Small working replacement for EasyHttp (not served): download progress and result, called on the main thread.
package com.hjq.http.listener;

import java.io.File;

public interface OnDownloadListener {

    void onDownloadStart(File file);

    /** progress in percent, 0 to 100 (only when the server gives the length). */
    void onDownloadProgressChange(File file, int progress);

    void onDownloadSuccess(File file);

    void onDownloadFail(File file, Throwable throwable);

    /** Always last, after success or failure. */
    void onDownloadEnd(File file);
}
