/*
 * Opens the action chooser for category 1, operate type 5. Picking a row on each of its three
 * pages must store the matching action in SettingsCache, and the delete menu item must store the
 * empty action. IO work is forced onto the calling thread so the lists fill synchronously. Each
 * open builds a fresh chooser from a plain host activity, and row switches the pager and returns a
 * laid-out row from whichever list type that page uses.
 */
package xin.sparkle.wechatlite.module.easytouch.chosen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;

@RunWith(RobolectricTestRunner.class)
public class EasyTouchActionChosenActivityTest {

    @Before
    public void setUp() {
        // Replaces the RxJava io scheduler with trampoline so background loading runs inline.
        // tearDown resets the plugins so later tests get the real scheduler back.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Starts from the empty action so the first pick shows up as a change.
        SettingsCache.setActionInfo(1, 5, OperateInfo.ActionInfo.EMPTY);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private EasyTouchActionChosenActivity open() {
        // The host activity only supplies a context for createIntent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<EasyTouchActionChosenActivity> controller = Robolectric.buildActivity(
                EasyTouchActionChosenActivity.class,
                EasyTouchActionChosenActivity.createIntent(host, OperateInfo.create(1, 5))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Page classes in pager order; a page index is matched to its fragment by exact class.
     */
    private static final Class<?>[] PAGES = {GlobalActionFragment.class, ToolListFragment.class, AppListFragment.class};

    private static View row(EasyTouchActionChosenActivity activity, int page, int position) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        View list = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == PAGES[page]) {
                list = fragment.getView();
            }
        }
        // A ListView page builds the row straight from its adapter, with no recycled view.
        if (list instanceof ListView) {
            return ((ListView) list).getAdapter().getView(position, null, (ListView) list);
        }
        // Other pages hold a RecyclerView, either as the root view or under R.id.list. It is
        // measured and laid out at 480 by 2000 so that the view holder at the position exists.
        RecyclerView recycler = list instanceof RecyclerView ? (RecyclerView) list : list.findViewById(R.id.list);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 2000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pickingAKeyAToolOrAnAppStoresItForTheOperationAndDeleteStoresNone() {
        EasyTouchActionChosenActivity activity = open();
        // Row 0 of page 0 stores its action and finishes the chooser.
        row(activity, 0, 0).performClick();
        assertEquals("返回键", SettingsCache.getActionInfo(1, 5).getActionName());
        assertTrue(activity.isFinishing());

        // the chooser marks the current action
        View current = row(open(), 0, 0);
        assertEquals(View.VISIBLE, current.findViewById(R.id.mark).getVisibility());

        // Row 0 of the tools page stores the tool with its title resource as the int parameter.
        row(open(), 1, 0).performClick();
        assertEquals(R.string.title_tool_brightness, SettingsCache.getActionInfo(1, 5).getIntParam());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // Installing a package in the shadow package manager makes the app page list it. Rows are
        // then scanned by their displayed name until that package is found.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        EasyTouchActionChosenActivity apps = open();
        for (int i = 0; ; i++) {
            View appRow = row(apps, 2, i);
            if (other.packageName.contentEquals(((TextView) appRow.findViewById(R.id.app_name)).getText())) {
                appRow.performClick();
                break;
            }
        }
        // An app pick stores the package name as the string parameter, together with the app
        // action type.
        assertEquals(other.packageName, SettingsCache.getActionInfo(1, 5).getStringParam());
        assertEquals(OperateInfo.ActionInfo.ACTION_TYPE_APP, SettingsCache.getActionInfo(1, 5).getActionType());

        // The delete menu item stores the EMPTY instance itself, which assertSame checks by
        // identity.
        open().onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
        assertSame(OperateInfo.ActionInfo.EMPTY, SettingsCache.getActionInfo(1, 5));
    }
}
