/*
 * Hosts the settings for one screen side as three tabs, each an EdgeSettingsFragment for one
 * category of that side. The launching intent carries the side's first category under
 * "EdgeCategory", and the activity finishes at once without it. The second and third tabs use that
 * value shifted left by one and two bits; their titles and gesture types are found only when the
 * shifted values are present in the maps and lists here. buildArguments picks the gesture types by
 * the side a category belongs to.
 */
package xin.sparkle.wechatlite.module.easytouch.edge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.common.activity.SupportBackActivity;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;
import xin.sparkle.wechatlite.module.emoticon.adapter.TabPagerAdapter;

/**
 * 左、下、右、上 通用壳活动
 */
public class EdgeShellActivity extends SupportBackActivity {

    /**
     * Each side lists seven types: the two slides along the edge, the slide away from the edge
     * with its long variant, long press, single tap and double tap.
     */
    private static final List<Integer> LEFT_SUPPORT_TYPES = Arrays.asList(
            OperateInfo.TYPE_DIR_UP, OperateInfo.TYPE_DIR_RIGHT, OperateInfo.TYPE_DIR_RIGHT_LONG, OperateInfo.TYPE_DIR_DOWN,
            OperateInfo.TYPE_LONG_PRESS, OperateInfo.TYPE_SINGLE_TAP, OperateInfo.TYPE_DOUBLE_TAP);
    private static final List<Integer> RIGHT_SUPPORT_TYPES = Arrays.asList(
            OperateInfo.TYPE_DIR_UP, OperateInfo.TYPE_DIR_LEFT, OperateInfo.TYPE_DIR_LEFT_LONG, OperateInfo.TYPE_DIR_DOWN,
            OperateInfo.TYPE_LONG_PRESS, OperateInfo.TYPE_SINGLE_TAP, OperateInfo.TYPE_DOUBLE_TAP);
    private static final List<Integer> TOP_SUPPORT_TYPES = Arrays.asList(
            OperateInfo.TYPE_DIR_LEFT, OperateInfo.TYPE_DIR_RIGHT, OperateInfo.TYPE_DIR_DOWN, OperateInfo.TYPE_DIR_DOWN_LONG,
            OperateInfo.TYPE_LONG_PRESS, OperateInfo.TYPE_SINGLE_TAP, OperateInfo.TYPE_DOUBLE_TAP);
    private static final List<Integer> BOTTOM_SUPPORT_TYPES = Arrays.asList(
            OperateInfo.TYPE_DIR_LEFT, OperateInfo.TYPE_DIR_RIGHT, OperateInfo.TYPE_DIR_UP, OperateInfo.TYPE_DIR_UP_LONG,
            OperateInfo.TYPE_LONG_PRESS, OperateInfo.TYPE_SINGLE_TAP, OperateInfo.TYPE_DOUBLE_TAP);
    int edgeCategory;
    ViewPager pager;
    TabLayout tabs;
    TabPagerAdapter pagerAdapter;

    private static Bundle buildArguments(int targetCategory) {
        // A category in none of the four groups gets an empty type list, so its tab shows no rows.
        List<Integer> resultList = new ArrayList<>();
        if (Arrays.asList(
                OperateInfo.CATEGORY_EDGE_LEFT_1,
                OperateInfo.CATEGORY_EDGE_LEFT_2,
                OperateInfo.CATEGORY_EDGE_LEFT_3
        ).contains(targetCategory)) {
            resultList = LEFT_SUPPORT_TYPES;
        } else if (Arrays.asList(
                OperateInfo.CATEGORY_EDGE_RIGHT_1,
                OperateInfo.CATEGORY_EDGE_RIGHT_2,
                OperateInfo.CATEGORY_EDGE_RIGHT_3
        ).contains(targetCategory)) {
            resultList = RIGHT_SUPPORT_TYPES;
        } else if (Arrays.asList(
                OperateInfo.CATEGORY_EDGE_TOP_1,
                OperateInfo.CATEGORY_EDGE_TOP_2,
                OperateInfo.CATEGORY_EDGE_TOP_3
        ).contains(targetCategory)) {
            resultList = TOP_SUPPORT_TYPES;
        } else if (Arrays.asList(
                OperateInfo.CATEGORY_EDGE_BOTTOM_1,
                OperateInfo.CATEGORY_EDGE_BOTTOM_2,
                OperateInfo.CATEGORY_EDGE_BOTTOM_3
        ).contains(targetCategory)) {
            resultList = BOTTOM_SUPPORT_TYPES;
        }
        // Copied into a new ArrayList because newArguments takes that type, which Arrays.asList
        // does not return.
        return EdgeSettingsFragment.newArguments(targetCategory, new ArrayList<>(resultList));
    }

    static Intent createIntent(Context packageContext, int targetCategory) {
        Intent intent = new Intent(packageContext, EdgeShellActivity.class);
        // The key must match the one read in onCreate.
        intent.putExtra("EdgeCategory", targetCategory);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            // Zero elevation removes the action bar's shadow above the tab strip.
            getSupportActionBar().setElevation(0.0F);
        }
        setContentView(R.layout.activity_tab_pager_common);

        // -1 marks a missing extra, so the activity closes without building any tabs.
        edgeCategory = getIntent().getIntExtra("EdgeCategory", -1);
        if (edgeCategory == -1) {
            finish();
            return;
        }

        SparseArray<String> titleMap = new SparseArray<>();
        titleMap.put(OperateInfo.CATEGORY_EDGE_LEFT_1, "左侧手势");
        titleMap.put(OperateInfo.CATEGORY_EDGE_RIGHT_1, "右侧手势");
        titleMap.put(OperateInfo.CATEGORY_EDGE_TOP_1, "顶部手势");
        titleMap.put(OperateInfo.CATEGORY_EDGE_BOTTOM_1, "底部手势");
        // Only the _1 categories have a title here; any other value leaves the title null.
        setTitle(titleMap.get(edgeCategory));

        SparseArray<String> titles = new SparseArray<>();
        titles.put(OperateInfo.CATEGORY_EDGE_LEFT_1, "左侧上");
        titles.put(OperateInfo.CATEGORY_EDGE_LEFT_2, "左侧中");
        titles.put(OperateInfo.CATEGORY_EDGE_LEFT_3, "左侧下");
        titles.put(OperateInfo.CATEGORY_EDGE_RIGHT_1, "右侧上");
        titles.put(OperateInfo.CATEGORY_EDGE_RIGHT_2, "右侧中");
        titles.put(OperateInfo.CATEGORY_EDGE_RIGHT_3, "右侧下");
        titles.put(OperateInfo.CATEGORY_EDGE_TOP_1, "顶部左");
        titles.put(OperateInfo.CATEGORY_EDGE_TOP_2, "顶部中");
        titles.put(OperateInfo.CATEGORY_EDGE_TOP_3, "顶部右");
        titles.put(OperateInfo.CATEGORY_EDGE_BOTTOM_1, "底部左");
        titles.put(OperateInfo.CATEGORY_EDGE_BOTTOM_2, "底部中");
        titles.put(OperateInfo.CATEGORY_EDGE_BOTTOM_3, "底部右");

        tabs = findViewById(R.id.tabs_parent);
        pager = findViewById(R.id.pager);
        // With three pages, a limit of 2 keeps every tab's fragment alive from any position, so
        // paging does not destroy and rebuild their views.
        pager.setOffscreenPageLimit(2);

        List<TabPagerAdapter.Tab> tabList = new ArrayList<>();
        tabList.add(new TabPagerAdapter.Tab(EdgeSettingsFragment.class,
                buildArguments(edgeCategory), titles.get(edgeCategory)));
        // A category value c gives tabs for c, c << 1 (twice c) and c << 2 (four times c); a
        // shifted value missing from titles gives a null tab title.
        tabList.add(new TabPagerAdapter.Tab(EdgeSettingsFragment.class,
                buildArguments(edgeCategory << 1), titles.get(edgeCategory << 1)));
        tabList.add(new TabPagerAdapter.Tab(EdgeSettingsFragment.class,
                buildArguments(edgeCategory << 2), titles.get(edgeCategory << 2)));
        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), tabList);
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.setupWithViewPager(pager);
    }

}
