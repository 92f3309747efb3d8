/*
 * Exercises the activity that asks for the permission picked by the integer type in createIntent:
 * type 2 requests overlay permission for this package, and type 1 requests device-admin activation
 * for LockAdminReceiver. When the settings screen returns, the activity finishes with RESULT_OK or
 * RESULT_CANCELED. For the overlay type that code follows whether the permission now holds, not
 * the code the settings screen returned. createIntent adds FLAG_ACTIVITY_NEW_TASK only when the
 * context is not an activity.
 */
package xin.sparkle.wechatlite.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import xin.sparkle.wechatlite.common.receiver.LockAdminReceiver;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestActivityTest {

    /**
     * create() alone is enough: the permission request is expected to be started during onCreate.
     */
    private static PermissionRequestActivity start(int type) {
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(PermissionRequestActivity.class,
                PermissionRequestActivity.createIntent(app, type)).create().get();
    }

    @Test
    public void overlayTypeAsksForOverlayPermissionAndReportsTheResult() {
        ShadowSettings.setCanDrawOverlays(false);
        PermissionRequestActivity activity = start(2);
        ShadowActivity screen = shadowOf(activity);
        ShadowActivity.IntentForResult asked = screen.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        // The request targets this app's own package through a "package:" URI.
        assertEquals("package:xin.sparkle.wechatlite", asked.intent.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        // Settings reports RESULT_CANCELED, yet the permission is now granted, so the activity
        // must answer RESULT_OK after checking the permission itself.
        screen.receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, screen.getResultCode());

        // refused: the caller hears RESULT_CANCELED
        ShadowSettings.setCanDrawOverlays(false);
        screen = shadowOf(start(2));
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, screen.getResultCode());
    }

    @Test
    public void deviceAdminTypeAsksToActivateTheLockReceiver() {
        ShadowActivity screen = shadowOf(start(1));
        Intent asked = screen.getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.getAction());
        ComponentName admin = asked.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(LockAdminReceiver.class.getName(), admin.getClassName());

        Context app = RuntimeEnvironment.getApplication();
        // Marking the receiver as an active admin makes the permission hold by the time the result
        // arrives.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        screen.receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, screen.getResultCode());
    }

    @Test
    public void newTaskOnlyWhenNotStartedFromAnActivity() {
        Intent fromApp = PermissionRequestActivity.createIntent(RuntimeEnvironment.getApplication(), 2);
        // From the application context the flag is needed, because starting an activity from a
        // non-activity context requires a new task.
        assertTrue((fromApp.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        assertEquals(0, PermissionRequestActivity.createIntent(activity, 2).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
