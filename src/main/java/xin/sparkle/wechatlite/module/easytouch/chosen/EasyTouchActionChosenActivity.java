/*
 * Lets the user pick the action bound to one easy-touch operation from three tabs: global actions,
 * in-app tools and installed apps. createIntent packs the operation and its current action into
 * the launch intent, and onCreate reads them back to set the title and to give the current action
 * to the global-action tab so it can be marked. The tabs' click handlers and the delete menu item
 * call applyAction, which reads the operation from this activity's intent, saves the chosen action
 * under its category and operate type through SettingsCache, then finishes the activity.
 */
package xin.sparkle.wechatlite.module.easytouch.chosen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.common.activity.SupportBackActivity;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;
import xin.sparkle.wechatlite.module.emoticon.adapter.TabPagerAdapter;

/**
 * 选择按键行为
 */
public class EasyTouchActionChosenActivity extends SupportBackActivity {


    TabPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Set from the operation in onCreate; it stays 0 when the intent carries none.
     */
    int category;

    /**
     * Both extras use the simple class name as key, which onCreate and applyAction read back, so
     * the keys must stay in step.
     */
    public static Intent createIntent(Activity activity, OperateInfo operateInfo) {
        Intent intent = new Intent(activity, EasyTouchActionChosenActivity.class);
        intent.putExtra(OperateInfo.class.getSimpleName(), operateInfo);
        // The current action lets the chooser mark it.
        intent.putExtra(OperateInfo.ActionInfo.class.getSimpleName(), operateInfo.getActionInfo());
        return intent;
    }

    /**
     * 保存所选行为并结束页面
     */
    public static void applyAction(Activity act, OperateInfo.ActionInfo info) {
        // A fragment that is no longer attached passes a null activity; the call then does
        // nothing.
        if (act == null) {
            return;
        }
        String key = OperateInfo.class.getSimpleName();
        // The operation comes from the hosting activity's own intent, so it is present only when
        // that activity was started through createIntent.
        OperateInfo operateInfo = (OperateInfo) act.getIntent().getSerializableExtra(key);
        // A null choice is saved as EMPTY, and a missing operation falls back to CATEGORY_UNKNOWN
        // with TYPE_OPERATE_NONE, so the call still saves and finishes instead of throwing.
        if (info == null) {
            info = OperateInfo.ActionInfo.EMPTY;
        }
        if (operateInfo == null) {
            operateInfo = OperateInfo.create(OperateInfo.CATEGORY_UNKNOWN, OperateInfo.TYPE_OPERATE_NONE);
        }
        // Saving happens before finish so the choice is stored before the screen closes.
        SettingsCache.setActionInfo(operateInfo.getCategory(), operateInfo.getOperateType(), info);
        act.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0.0F);
        }
        // Without an operation in the intent, the default title and a category of 0 remain.
        OperateInfo operateInfo = (OperateInfo) getIntent().getSerializableExtra(OperateInfo.class.getSimpleName());
        if (operateInfo != null) {
            setTitle(operateInfo.getOperateTitle());
            this.category = operateInfo.getCategory();
        }
        // May be null; GlobalActionFragment then marks against EMPTY.
        OperateInfo.ActionInfo info = (OperateInfo.ActionInfo) getIntent().getSerializableExtra(OperateInfo.ActionInfo.class.getSimpleName());
        setContentView(R.layout.activity_tab_pager_common);
        tabLayout = findViewById(R.id.tabs_parent);
        viewPager = findViewById(R.id.pager);
        List<TabPagerAdapter.Tab> tabs = new ArrayList<>();
        // The list order fixes the page order, and only the global-action tab gets arguments,
        // carrying the current action.
        tabs.add(new TabPagerAdapter.Tab(GlobalActionFragment.class, GlobalActionFragment.newArguments(info), "全局事件"));
        tabs.add(new TabPagerAdapter.Tab(ToolListFragment.class, null, "应用内工具"));
        tabs.add(new TabPagerAdapter.Tab(AppListFragment.class, null, "应用程序"));
        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), tabs);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_emotion, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Delete saves EMPTY, which clears the binding for this operation.
        if (id == R.id.menu_delete) {
            applyAction(this, OperateInfo.ActionInfo.EMPTY);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
