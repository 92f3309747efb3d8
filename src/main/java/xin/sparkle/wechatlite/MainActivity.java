/*
 * Hosts the tabbed main screen and applies the hide-from-recent setting on each creation; every
 * tab change is one fragment transaction committed synchronously, and back is taken over while the
 * emoticon tab shows its recycle bin.
 */
package xin.sparkle.wechatlite;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import xin.sparkle.wechatlite.common.view.BottomNavigationView;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.easytouch.EasyTouchFragment;
import xin.sparkle.wechatlite.module.emoticon.EmoticonFragment;
import xin.sparkle.wechatlite.module.mine.MineFragment;
import xin.sparkle.wechatlite.module.workbench.WorkbenchContainerFragment;

/**
 * The main screen: the bottom tabs switch between the emoticon, workbench, easy-touch and mine
 * fragments. Each fragment is added on its first selection (tagged with its tab id) and then only
 * shown or hidden, so a tab keeps its state.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs on every creation, so a changed setting takes effect whenever the activity is
        // created again.
        followHideFromRecent(this);
        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        navigation.setNavigationListener(this::onNavigationItemSelected);
        navigation.selectItem(R.id.nav_emoticon);
    }

    private boolean onNavigationItemSelected(int itemId) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Every held fragment is hidden, including the one about to be shown; the later show in
        // the same transaction is applied after the hide, so it stays visible.
        for (Fragment fragment : manager.getFragments()) {
            transaction.hide(fragment);
        }
        // The tag is the tab id as a string, so the same id finds the fragment added for it, also
        // when the fragment manager has restored fragments after recreation.
        Fragment fragment = manager.findFragmentByTag(String.valueOf(itemId));
        if (fragment == null) {
            transaction.add(R.id.main_container, createFragment(itemId), String.valueOf(itemId));
        } else {
            transaction.show(fragment);
        }
        // commitNow applies the transaction before returning, so the next selection's lookup
        // already finds the fragment added here.
        transaction.commitNow();
        return true;
    }

    private static Fragment createFragment(int itemId) {
        switch (itemId) {
            case R.id.nav_workbench:
                return WorkbenchContainerFragment.newInstance();
            case R.id.nav_easy_touch:
                return EasyTouchFragment.newInstance();
            case R.id.nav_mine:
                return MineFragment.newInstance();
            // Any id not listed, including nav_emoticon, yields the emoticon fragment.
            default:
                return EmoticonFragment.newInstance();
        }
    }

    /**
     * Back first leaves the emoticon tab's select mode.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.nav_emoticon));
        // Back is consumed only when the emoticon tab is visible with its recycle bin open;
        // otherwise normal back handling runs.
        if (fragment != null && fragment.isVisible() && ((EmoticonFragment) fragment).isRecycleBinVisible()) {
            ((EmoticonFragment) fragment).hideRecycleBin();
            return;
        }
        super.onBackPressed();
    }

    /**
     * The app's tasks follow the mine tab's hide-from-recent switch.
     */
    public static void followHideFromRecent(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Each of the app's tasks gets the current value of the setting.
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            task.setExcludeFromRecents(SettingsCache.getBoolean("wechat_lite_hide_from_recent"));
        }
    }
}
