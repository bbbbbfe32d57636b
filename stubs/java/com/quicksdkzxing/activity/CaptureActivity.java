// Stand-in for the QR scanner's camera screen (not served): returns the text it is given, no camera.
package com.quicksdkzxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * There is no camera here. The scanned text is what the launching intent carries under
 * "result_string", or else what a test set with {@link #setNextResult(String)}. With text the
 * result is result_type 1 and result_string; without, result_type 2 (the scan failed).
 */
public class CaptureActivity extends Activity {

    public static final String RESULT_TYPE = "result_type";
    public static final String RESULT_STRING = "result_string";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;

    private static String sNextResult;

    /** For tests: the text the next scan reads. */
    public static void setNextResult(String text) {
        sNextResult = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(RESULT_STRING);
        if (text == null) {
            text = sNextResult;
            sNextResult = null;
        }
        Bundle bundle = new Bundle();
        if (text != null) {
            bundle.putInt(RESULT_TYPE, RESULT_SUCCESS);
            bundle.putString(RESULT_STRING, text);
        } else {
            bundle.putInt(RESULT_TYPE, RESULT_FAILED);
            bundle.putString(RESULT_STRING, "");
        }
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }
}
