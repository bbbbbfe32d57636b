// Stand-in for the Qiniu short-video transcoder (not served): there is no encoder here, transcoding fails.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;
import android.util.Log;

/**
 * There is no video encoder behind this stand-in: transcode() writes nothing and reports
 * onSaveVideoFailed(ERROR_NO_ENCODER) from a worker thread, as a failed transcode would.
 */
public class PLShortVideoTranscoder {

    private static final String TAG = "PLShortVideoTranscoder";
    static final int ERROR_NO_ENCODER = -1;

    private final String srcPath;
    private final String dstPath;

    public PLShortVideoTranscoder(Context context, String srcPath, String dstPath) {
        this.srcPath = srcPath;
        this.dstPath = dstPath;
    }

    public void transcode(int width, int height, int bitrate, boolean reverse, final PLVideoSaveListener listener) {
        Log.i(TAG, "transcode " + srcPath + " -> " + dstPath + " " + width + "x" + height + " @" + bitrate
                + ": no encoder in this stand-in");
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onSaveVideoFailed(ERROR_NO_ENCODER);
            }
        }).start();
    }
}
