/*
 * Tests ExtractApkActivity against packages installed in Robolectric's package manager. Its pager
 * holds a user-app list at tab 0 and a system-app list at tab 1, and tapping an app asks for a new
 * document, then copies the app's APK file into it. Success is checked by capturing the written
 * bytes through a registered output stream. Failure is checked through the Documents provider,
 * which records the URI the activity asks to delete.
 */
package xin.sparkle.wechatlite.module.workbench.apk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.module.workbench.ToolTests;

/** Job 2: the app lists and copying a chosen app's APK to a document. */
@RunWith(RobolectricTestRunner.class)
public class ExtractApkTest {

    /** The document provider's side of DocumentsContract.deleteDocument. */
    public static class Documents extends ContentProvider {
        /**
         * Static, so the test can read it after the provider instance created by Robolectric has
         * handled the call; it keeps its value across tests.
         */
        static Uri deleted;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only the uri extra is kept; every other provider method below does nothing, since
            // deletion is the one request this test expects.
            deleted = extras.getParcelable("uri");
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void install(String name, int flags, String sourceDir) {
        PackageInfo info = new PackageInfo();
        // Each package gets an org.example name, a label set through nonLocalizedLabel, the given
        // flags and the given APK path; FLAG_SYSTEM decides which tab lists it.
        info.packageName = "org.example." + name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = name;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = sourceDir;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The labels of a tab's list, once it has loaded. */
    private static List<String> labels(RecyclerView list) throws InterruptedException {
        // The adapter appears once the app list has loaded, and ToolTests.until waits up to 20 s
        // for that.
        ToolTests.until(() -> list.getAdapter() != null);
        // Measuring and laying out at 1000 by 2000 pixels binds rows to view holders, so their
        // app_name texts can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            labels.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.app_name)).getText().toString());
        }
        return labels;
    }

    private static RecyclerView tab(Activity activity, int index) {
        // The pager's children are taken by index: 0 is the user-app list and 1 the system-app
        // list.
        return (RecyclerView) ((ViewPager) activity.findViewById(R.id.pager)).getChildAt(index);
    }

    /** Taps the app in the user tab and answers the document picker with the given document. */
    private static void extract(String label, Uri document) throws InterruptedException {
        // Every extraction starts a fresh activity, and the picker result below is delivered to
        // that activity.
        ExtractApkActivity activity = Robolectric.setupActivity(ExtractApkActivity.class);
        RecyclerView users = tab(activity, 0);
        // indexOf gives -1 for a label that is not listed, which finds no holder and fails on this
        // line.
        users.findViewHolderForAdapterPosition(labels(users).indexOf(label)).itemView.performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // The suggested document name is the label plus .apk, for example UserApp.apk.
        assertEquals(label + ".apk", create.getStringExtra(Intent.EXTRA_TITLE));
        // The toast count is read before the result is sent, so the wait ends on the toast that
        // the copy produces rather than an earlier one.
        int toasts = ShadowToast.shownToastCount();
        // The picker's answer is RESULT_OK with the document URI as its data.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(document));
        ToolTests.until(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void listsAppsAndCopiesTheChosenApk() throws Exception {
        File apk = File.createTempFile("user", ".apk");
        // Five known bytes let the copy be compared exactly; both packages point at this same
        // file.
        Files.write(apk.toPath(), new byte[]{1, 2, 3, 4, 5});
        install("UserApp", 0, apk.getPath());
        install("SystemApp", ApplicationInfo.FLAG_SYSTEM, apk.getPath());
        ExtractApkActivity activity = Robolectric.setupActivity(ExtractApkActivity.class);
        assertTrue(labels(tab(activity, 0)).contains("UserApp"));
        assertFalse(labels(tab(activity, 0)).contains("SystemApp"));
        // The system tab must hold SystemApp and nothing else.
        assertEquals(Collections.singletonList("SystemApp"), labels(tab(activity, 1)));

        Uri document = Uri.parse("content://docs.test/document/1");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Writes to the document URI land in saved, so the success path needs no provider.
        shadowOf(activity.getContentResolver()).registerOutputStream(document, saved);
        extract("UserApp", document);
        assertEquals("提取成功！", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, saved.toByteArray());
    }

    @Test
    public void failedCopyDeletesTheDocumentAndNamesTheApp() throws Exception {
        install("GoneApp", 0, "/nonexistent/gone.apk");
        // The provider is registered under the document URI's authority, so the delete request
        // reaches Documents.
        Robolectric.setupContentProvider(Documents.class, "docs.test");
        Uri document = Uri.parse("content://docs.test/document/2");
        extract("GoneApp", document);
        // The failure toast starts with the app's label and is followed by error text whose
        // details vary.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("GoneApp提取失败！Error："));
        assertEquals(document, Documents.deleted);
    }
}
