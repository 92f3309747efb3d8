/*
 * Wraps ProgressDialog as a loading indicator that the back key cannot cancel; showLoading sets
 * the message and shows it, and hideLoading dismisses it.
 */
package xin.sparkle.wechatlite.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal progress dialog with a message.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    public void showLoading(String message) {
        setMessage(message);
        show();
    }

    public void hideLoading() {
        dismiss();
    }
}
