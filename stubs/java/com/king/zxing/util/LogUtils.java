/*
 * Stand-in for ZXingLite 1.1 (com.king.zxing), which is not served: its logger.
 */
package com.king.zxing.util;

import android.util.Log;

public class LogUtils {
    public static void w(String msg) {
        Log.w("ZXingLite", String.valueOf(msg));
    }
}
