package xin.sparkle.wechatlite.common.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin with force-lock, used to lock the screen below Android 9.
 */
public class LockAdminReceiver extends DeviceAdminReceiver {
}
