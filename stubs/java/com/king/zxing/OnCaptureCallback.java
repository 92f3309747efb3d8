/*
 * Stand-in for ZXingLite 1.1 (com.king.zxing), which is not served: the scan result callback.
 */
package com.king.zxing;

public interface OnCaptureCallback {
    /** Return true to handle the result yourself; false lets the helper return it and finish. */
    boolean onResultCallback(String result);
}
