/*
 * Builds the easy-touch page: a ViewPager with a floating-ball tab and a full-screen edge tab,
 * linked to a sliding tab strip. It also adds a gesture settings entry that opens
 * EasyTouchSettingActivity. That entry is shown only when canShowEasyTouchOptions reports at least
 * one option usable.
 */
package xin.sparkle.wechatlite.module.easytouch;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.common.view.PagerSlidingTabStrip;
import xin.sparkle.wechatlite.module.easytouch.ball.BallSettingsFragment;
import xin.sparkle.wechatlite.module.easytouch.edge.EdgeHomeFragment;
import xin.sparkle.wechatlite.module.emoticon.adapter.TabPagerAdapter;

public class EasyTouchFragment extends Fragment {

    public static EasyTouchFragment newInstance() {
        EasyTouchFragment fragment = new EasyTouchFragment();
        return fragment;
    }

    TabPagerAdapter adapter;
    ViewPager viewPager;

    private void onGestureSettingClick(View view) {
        Intent intent = new Intent(getContext(), EasyTouchSettingActivity.class);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must provide workbench_pager, pst_workbench, setting_layout and
        // gesture_setting, which onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_workbench_container, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.workbench_pager);
        List<TabPagerAdapter.Tab> tabs = new ArrayList<>();
        // Tab order here is page order, and neither page gets arguments.
        tabs.add(new TabPagerAdapter.Tab(BallSettingsFragment.class, null, "悬浮球"));
        tabs.add(new TabPagerAdapter.Tab(EdgeHomeFragment.class, null, "全面屏"));
        // The child fragment manager is used because the pages live inside this fragment.
        adapter = new TabPagerAdapter(getContext(), getChildFragmentManager(), tabs);
        viewPager.setAdapter(adapter);
        ((PagerSlidingTabStrip) view.findViewById(R.id.pst_workbench)).setViewPager(viewPager);

        View setting = view.findViewById(R.id.setting_layout);
        // Checked once, when the view is created.
        setting.setVisibility(EasyTouchSettingActivity.canShowEasyTouchOptions() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.gesture_setting).setOnClickListener(this::onGestureSettingClick);
    }
}
