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
import xin.sparkle.wechatlite.module.emoticon.adapter.TabPagerAdapter;

/**
 * 左、下、右、上 通用壳活动
 */
public class EdgeShellActivity extends SupportBackActivity {

    /**
     * Each list is the ordered set of action types offered for one side; the order is the order of
     * the operate rows on every tab of that side.
     */
    private static final List<Integer> LEFT_SUPPORT_TYPES = Arrays.asList(2, 3, 1003, 4, 8, 5, 6);
    private static final List<Integer> RIGHT_SUPPORT_TYPES = Arrays.asList(2, 1, 1001, 4, 8, 5, 6);
    private static final List<Integer> TOP_SUPPORT_TYPES = Arrays.asList(1, 3, 4, 1004, 8, 5, 6);
    private static final List<Integer> BOTTOM_SUPPORT_TYPES = Arrays.asList(1, 3, 2, 1002, 8, 5, 6);
    int edgeCategory;
    ViewPager pager;
    TabLayout tabs;
    TabPagerAdapter pagerAdapter;

    /**
     * Any position value in a side's group selects that side's list; a value in no group leaves
     * the list empty, so that tab shows no operate rows.
     */
    private static Bundle buildArguments(int targetCategory) {
        List<Integer> resultList = new ArrayList<>();
        if (Arrays.asList(
                2,
                4,
                8
        ).contains(targetCategory)) {
            resultList = LEFT_SUPPORT_TYPES;
        } else if (Arrays.asList(
                16,
                32,
                64
        ).contains(targetCategory)) {
            resultList = RIGHT_SUPPORT_TYPES;
        } else if (Arrays.asList(
                1024,
                2048,
                4096
        ).contains(targetCategory)) {
            resultList = TOP_SUPPORT_TYPES;
        } else if (Arrays.asList(
                128,
                256,
                512
        ).contains(targetCategory)) {
            resultList = BOTTOM_SUPPORT_TYPES;
        }
        // Copied into a new ArrayList because the arguments store that concrete type, while
        // Arrays.asList returns a fixed-size list.
        return EdgeSettingsFragment.newArguments(targetCategory, new ArrayList<>(resultList));
    }

    static Intent createIntent(Context packageContext, int targetCategory) {
        Intent intent = new Intent(packageContext, EdgeShellActivity.class);
        intent.putExtra("EdgeCategory", targetCategory);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0.0F);
        }
        setContentView(R.layout.activity_tab_pager_common);

        // -1 means the launch carried no category; the activity closes before building any tabs.
        edgeCategory = getIntent().getIntExtra("EdgeCategory", -1);
        if (edgeCategory == -1) {
            finish();
            return;
        }

        SparseArray<String> titleMap = new SparseArray<>();
        titleMap.put(2, "左侧手势");
        titleMap.put(16, "右侧手势");
        titleMap.put(1024, "顶部手势");
        titleMap.put(128, "底部手势");
        // Only the first position value of each side has a title here; any other category gives a
        // null title.
        setTitle(titleMap.get(edgeCategory));

        SparseArray<String> titles = new SparseArray<>();
        titles.put(2, "左侧上");
        titles.put(4, "左侧中");
        titles.put(8, "左侧下");
        titles.put(16, "右侧上");
        titles.put(32, "右侧中");
        titles.put(64, "右侧下");
        titles.put(1024, "顶部左");
        titles.put(2048, "顶部中");
        titles.put(4096, "顶部右");
        titles.put(128, "底部左");
        titles.put(256, "底部中");
        titles.put(512, "底部右");

        tabs = findViewById(R.id.tabs_parent);
        pager = findViewById(R.id.pager);
        // With three pages and a limit of 2, every page stays within range of the current one, so
        // all three fragments are kept alive.
        pager.setOffscreenPageLimit(2);

        List<TabPagerAdapter.Tab> tabList = new ArrayList<>();
        tabList.add(new TabPagerAdapter.Tab(EdgeSettingsFragment.class,
                buildArguments(edgeCategory), titles.get(edgeCategory)));
        // The three tabs are the category and its next two powers of two, e.g. 16 gives 16, 32, 64
        // (right top, middle, bottom). The category must be the first value of its group, or tabs
        // would spill into the next side.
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
