/*
 * Hosts ToolsFragment in a bare activity and clicks every grid cell by adapter position. For each
 * cell it checks the class of the started activity, the overlay window on top, or a toast.
 * Positions 0 to 5 and 8 to 10 start screens, 6 and 7 open overlays and 11 only shows a toast.
 */
package xin.sparkle.wechatlite.module.workbench;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.common.activity.PermissionRequestActivity;
import xin.sparkle.wechatlite.module.workbench.clipboard.ClipboardRecordView;
import xin.sparkle.wechatlite.module.workbench.floating.ExploreHelper;
import xin.sparkle.wechatlite.module.workbench.floating.FloatingWebView;

/** Job 1: each of the 12 entries of the tools grid opens its screen or overlay. */
@RunWith(RobolectricTestRunner.class)
public class ToolsGridTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RecyclerView grid;

    /**
     * Idling after the click runs posted work, so started activities, overlays and toasts are in
     * place before the check.
     */
    private void click(int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String opened() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Returns null when the click started nothing, so a screen assertion then fails as a plain
        // mismatch.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void everyEntryOpensItsTool() {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ToolsFragment()).commitNow();
        // findViewHolderForAdapterPosition only finds rows that have been laid out, so the grid
        // must lay out before any click.
        shadowOf(Looper.getMainLooper()).idle();
        grid = host.findViewById(R.id.recycler_view);
        assertEquals(12, grid.getAdapter().getItemCount());

        // Names are relative to the app package and match the first six grid positions in order.
        String[] screens = {"brightness.BrightnessHomeActivity", "module.workbench.gif.GifHomeActivity",
                "module.attention.AttentionActivity", "module.workbench.note.NoteActivity",
                "module.workbench.qrcode.QRCodeMainActivity", "module.workbench.apk.ExtractApkActivity"};
        for (int i = 0; i < screens.length; i++) {
            click(i);
            assertEquals("xin.sparkle.wechatlite." + screens[i], opened());
        }
        click(6);
        assertTrue(ToolTests.topWindow() instanceof ClipboardRecordView);

        // Without overlay permission, entry 7 asks for it through PermissionRequestActivity with
        // type 2 instead of opening its window.
        ShadowSettings.setCanDrawOverlays(false);
        click(7);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(2, request.getIntExtra("type", 0));
        ShadowSettings.setCanDrawOverlays(true);
        click(7);
        assertTrue(ToolTests.topWindow() instanceof FloatingWebView);
        // Hides the floating web view so its window does not stay up during the remaining clicks.
        ExploreHelper.getInstance().hide();

        String[] more = {"text.FunnyTextActivity", "ruler.RulerActivity", "ruler.CycleRulerActivity"};
        for (int i = 0; i < more.length; i++) {
            click(8 + i);
            assertEquals("xin.sparkle.wechatlite.module.workbench." + more[i], opened());
        }
        // No toast has been shown yet, so the toast checked next can only come from entry 11.
        assertNull(ShadowToast.getLatestToast());
        click(11);
        assertEquals("尽请期待哦，后续将有更多功能上线~", ShadowToast.getTextOfLatestToast());
    }
}
