/*
 * Puts one TextView tab per adapter page into a horizontally scrolling row. A tap on a tab sets
 * the pager's current item, and a page change listener recolors the tabs so that only the selected
 * one uses the primary color. setViewPager must be called after the pager has its adapter, since
 * it reads the count and titles from it.
 */
package xin.sparkle.wechatlite.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.util.DensityUtil;

/**
 * One tab per page title of a ViewPager; a tap turns to its page and the current page's tab is
 * highlighted.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabs;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        // A HorizontalScrollView holds a single direct child, so all tabs go into this
        // LinearLayout.
        addView(tabs);
    }

    public void setViewPager(ViewPager pager) {
        // Clears the old tabs so that a second call does not duplicate them.
        tabs.removeAllViews();
        int padding = DensityUtil.dp2px(12);
        // Tabs reflect the adapter's pages at this moment; a later change to the adapter needs
        // another call.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Copied into a final local so that each click lambda keeps its own page index.
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // Gives 12dp on the sides and 6dp above and below.
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            tabs.addView(tab);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Colors the page already showing, because onPageSelected fires only on later changes.
        select(pager.getCurrentItem());
    }

    /**
     * A position outside 0 to count − 1 leaves every tab in the normal color.
     */
    private void select(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(),
                    i == position ? R.color.colorPrimary : R.color.tab_text_normal));
        }
    }
}
