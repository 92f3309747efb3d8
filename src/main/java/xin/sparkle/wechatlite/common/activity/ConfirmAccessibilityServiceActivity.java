/*
 * Shows a dialog explaining the accessibility service; its positive button opens the system
 * accessibility settings. The activity finishes whenever the dialog is dismissed, whether by
 * either button or by back.
 */
package xin.sparkle.wechatlite.common.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.app.AppContext;
import xin.sparkle.wechatlite.util.AccessibilityUtil;

/**
 * Explains why the accessibility service is needed and opens its system settings.
 */
public class ConfirmAccessibilityServiceActivity extends AppCompatActivity {

    public static void start() {
        // Started from the application context, so NEW_TASK is required and callers need no
        // Activity.
        AppContext.get().startActivity(new Intent(AppContext.get(), ConfirmAccessibilityServiceActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity has no content of its own; tying finish to dismissal keeps it from staying
        // open empty after the dialog closes.
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirm_accessibility_title)
                .setMessage(R.string.confirm_accessibility_message)
                .setPositiveButton(R.string.confirm_accessibility_open, (dialog, which) ->
                        AccessibilityUtil.openAccessibilitySettings(this))
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
