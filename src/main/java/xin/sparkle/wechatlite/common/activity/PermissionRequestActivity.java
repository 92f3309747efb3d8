/*
 * Runs one permission or confirmation flow chosen by the "type" extra. It reports the outcome to
 * its caller as RESULT_OK or RESULT_CANCELED, then finishes. System settings screens are started
 * for result, and onActivityResult re-checks the actual state through AccessibilityUtil rather
 * than reading the returned result code. Type 3 only asks the user to confirm and then clears the
 * clipboard history. An unknown type finishes without setting a result.
 */
package xin.sparkle.wechatlite.common.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import xin.sparkle.wechatlite.common.receiver.LockAdminReceiver;
import xin.sparkle.wechatlite.module.workbench.clipboard.ClipboardHistory;
import xin.sparkle.wechatlite.util.AccessibilityUtil;

/**
 * Asks for one permission and returns RESULT_OK when it is granted. Type 1: device admin (lock
 * screen), type 2: drawing over other apps, type 3: clearing the clipboard history (the user confirms).
 */
public class PermissionRequestActivity extends Activity {

    private static final String EXTRA_TYPE = "type";

    public static Intent createIntent(Context context, int type) {
        Intent intent = new Intent(context, PermissionRequestActivity.class).putExtra(EXTRA_TYPE, type);
        // NEW_TASK is added only when the context is not an Activity, since starting an activity
        // from other contexts needs it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation, for example after rotation, the flow has already been started, so it is
        // not started a second time.
        if (savedInstanceState != null) {
            return;
        }
        switch (getIntent().getIntExtra(EXTRA_TYPE, 0)) {
            case 1:
                // Request codes equal the type numbers, and onActivityResult relies on that.
                startActivityForResult(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                        .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, LockAdminReceiver.class)), 1);
                break;
            case 2:
                // If the overlay permission is already granted, the activity finishes at once with
                // RESULT_OK without opening settings.
                if (!AccessibilityUtil.isOverlayPermissionMissing()) {
                    finishWith(true);
                    return;
                }
                // The package URI opens the overlay page for this app directly.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), 2);
                break;
            case 3:
                // The negative button and back both count as not granted; only the positive button
                // clears the records.
                new AlertDialog.Builder(this).setMessage("确定清空剪切板记录吗？")
                        .setPositiveButton("清空", (dialog, which) -> {
                            ClipboardHistory.getInstance().clearRecords();
                            finishWith(true);
                        })
                        .setNegativeButton("取消", (dialog, which) -> finishWith(false))
                        .setOnCancelListener(dialog -> finishWith(false))
                        .show();
                break;
            default:
                // A missing or unknown type (0 by default) finishes without setting a result, so
                // the caller sees RESULT_CANCELED.
                finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Judged by whether device admin is now active, whatever the result code.
            finishWith(AccessibilityUtil.isDeviceAdminActive());
        } else if (requestCode == 2) {
            finishWith(!AccessibilityUtil.isOverlayPermissionMissing());
        }
    }

    private void finishWith(boolean granted) {
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
