// Small working replacement for EasyHttp (not served): the download entry point.
package com.hjq.http;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.request.DownloadRequest;

public final class EasyHttp {

    /** A download tied to the owner: it stops once the owner's lifecycle is destroyed. */
    public static DownloadRequest download(LifecycleOwner lifecycleOwner) {
        return new DownloadRequest(lifecycleOwner);
    }
}
