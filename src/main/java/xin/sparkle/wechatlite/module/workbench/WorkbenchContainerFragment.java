/*
 * Container fragment that hosts the workbench in a ViewPager with a tab strip. onViewCreated
 * builds a single tab for ToolsFragment, with no arguments and an empty title. It wraps that tab
 * in a TabPagerAdapter and links the strip to the pager.
 */
package xin.sparkle.wechatlite.module.workbench;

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
import xin.sparkle.wechatlite.module.emoticon.adapter.TabPagerAdapter;

public class WorkbenchContainerFragment extends Fragment {

    ViewPager viewPager;

    TabPagerAdapter pagerAdapter;

    public static WorkbenchContainerFragment newInstance() {
        return new WorkbenchContainerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        List<TabPagerAdapter.Tab> tabs = new ArrayList<TabPagerAdapter.Tab>();
        tabs.add(new TabPagerAdapter.Tab(ToolsFragment.class, null, ""));
        // The child fragment manager makes the pager's fragments children of this one, so they
        // follow its lifecycle.
        pagerAdapter = new TabPagerAdapter(getContext(), getChildFragmentManager(), tabs);
        viewPager.setAdapter(pagerAdapter);
        PagerSlidingTabStrip pstSpec = view.findViewById(R.id.pst_workbench);
        // The strip is linked after the adapter is set, so the pager already has its page when the
        // strip attaches.
        pstSpec.setViewPager(viewPager);
    }
}
