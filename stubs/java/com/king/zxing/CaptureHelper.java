/*
 * Stand-in for ZXingLite 1.1 (com.king.zxing), which is not served. The camera is a device: this
 * helper never scans by itself; a decoded text reaches it through onResult.
 */
package com.king.zxing;

import android.app.Activity;
import android.content.Intent;

public class CaptureHelper {
    public static final String SCAN_RESULT = "SCAN_RESULT";

    private final Activity activity;
    private OnCaptureCallback callback;

    public CaptureHelper(Activity activity) {
        this.activity = activity;
    }

    public CaptureHelper setOnCaptureCallback(OnCaptureCallback callback) {
        this.callback = callback;
        return this;
    }

    /** A decoded text: the callback may take it, else it is returned to the caller as SCAN_RESULT. */
    public void onResult(String result) {
        if (callback != null && callback.onResultCallback(result)) {
            return;
        }
        if (activity != null && !activity.isFinishing()) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra(SCAN_RESULT, result));
            activity.finish();
        }
    }
}
