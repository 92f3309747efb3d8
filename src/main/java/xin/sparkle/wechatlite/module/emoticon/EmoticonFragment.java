package xin.sparkle.wechatlite.module.emoticon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.common.view.PagerSlidingTabStrip;
import xin.sparkle.wechatlite.module.emoticon.adapter.TabPagerAdapter;
import xin.sparkle.wechatlite.util.AccessibilityUtil;

public class EmoticonFragment extends Fragment {

    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    LinearLayout settingLayout;
    View recycleBin;


    public static EmoticonFragment newInstance() {
        EmoticonFragment fragment = new EmoticonFragment();

        // Attaches an empty argument bundle; no argument is read anywhere in this class.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_emoticon, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        recycleBin = view.findViewById(R.id.recycle_bin);
        recycleBin.setOnClickListener(view1 -> onRecycleBinClick(view1));
        view.findViewById(R.id.setting).setOnClickListener(view1 -> onSettingClick(view1));
        settingLayout = view.findViewById(R.id.setting_layout);
        settingLayout.setOnClickListener(view1 -> onSettingLayoutClick(view1));
        viewPager = view.findViewById(R.id.emoticon_pager);
        // Tab order fixes the page indices that onRecycleBinClick and switchToTodoPage compare
        // against: the library is page 0 and the to-do page is page 1.
        List<TabPagerAdapter.Tab> dataList = new ArrayList<TabPagerAdapter.Tab>();
        dataList.add(new TabPagerAdapter.Tab(LibraryEmoticonFragment.class, null, "表情库"));
        dataList.add(new TabPagerAdapter.Tab(TodoEmoticonFragment.class, null, "待完成"));

        // The child fragment manager makes the page fragments children of this one, which is what
        // getParentFragment() in the pages and the fragment scans below rely on.
        pagerAdapter = new TabPagerAdapter(getContext(), getChildFragmentManager(), dataList);
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip pst = view.findViewById(R.id.pst_emoticon);
        pst.setViewPager(viewPager);

    }

    private void onSettingLayoutClick(View view) {
        AccessibilityUtil.openAccessibilitySettings(getActivity());
    }

    private void onSettingClick(View view) {
        startActivity(new Intent(getActivity(), EmoticonSettingActivity.class));
    }

    private void onRecycleBinClick(View view) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof TodoEmoticonFragment && viewPager.getCurrentItem() == 1) {
                ((TodoEmoticonFragment) fragment).deleteSelected();
            } else if (fragment instanceof LibraryEmoticonFragment && viewPager.getCurrentItem() == 0) {
                ((LibraryEmoticonFragment) fragment).deleteSelected();
            }

        }

    }

    public void switchToTodoPage() {
        viewPager.setCurrentItem(1, false);
    }

    public boolean isRecycleBinVisible() {
        return this.recycleBin.getVisibility() == View.VISIBLE;
    }

    public void hideRecycleBin() {
        recycleBin.setVisibility(View.GONE);

        // Before onViewCreated has built the adapter there are no pages, so only the button is
        // hidden.
        if (pagerAdapter == null || pagerAdapter.getCount() == 0) {
            return;
        }
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof TodoEmoticonFragment) {
                ((TodoEmoticonFragment) fragment).clearSelection();
            } else if (fragment instanceof LibraryEmoticonFragment) {
                ((LibraryEmoticonFragment) fragment).clearSelection();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is re-evaluated on every resume, so the prompt updates after the user returns from
        // the system accessibility settings.
        settingLayout.setVisibility(AccessibilityUtil.isAccessibilityServiceEnabled() ? View.GONE : View.VISIBLE);
    }
}
