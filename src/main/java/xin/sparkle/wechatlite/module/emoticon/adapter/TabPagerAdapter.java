/*
 * Feeds a ViewPager one Fragment per Tab: each page's fragment is built by class name with the
 * tab's Bundle as arguments, and the page title comes from the same tab.
 */
package xin.sparkle.wechatlite.module.emoticon.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import xin.sparkle.wechatlite.util.ListUtils;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final List<Tab> tabs;

    public TabPagerAdapter(Context context, FragmentManager fm, List<Tab> tabs) {
        super(fm);
        this.context = context;
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        Tab tab = tabs.get(position);
        // Fragment.instantiate builds the class through its no-argument constructor and attaches
        // args; FragmentPagerAdapter only asks for a position when its FragmentManager has no
        // fragment stored for it.
        return Fragment.instantiate(context, tab.fragmentClass.getName(), tab.args);
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages, so getItem and getPageTitle are then never
        // reached.
        return ListUtils.isEmpty(tabs) ? 0 : tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }

    /**
     * Holds the fragment class, its arguments and its title; all three are read only by this
     * adapter.
     */
    public static class Tab {
        Class<?> fragmentClass;
        Bundle args;
        String title;

        public Tab(Class<?> cls, Bundle args, String title) {
            fragmentClass = cls;
            this.args = args;
            this.title = title;
        }
    }

}
