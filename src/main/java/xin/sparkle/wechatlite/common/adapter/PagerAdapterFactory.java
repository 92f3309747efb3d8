/*
 * Wraps views the caller has already built in a PagerAdapter. Each page is the view at its index,
 * added to the container when the pager shows it and removed when the pager drops it. Both lists
 * are read on each call, so titles needs at least as many entries as views.
 */
package xin.sparkle.wechatlite.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * A pager over ready-made views, one title per page.
 */
public final class PagerAdapterFactory {

    public static PagerAdapter create(Context context, List<View> views, List<CharSequence> titles) {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A view can have only one parent, so the pager must have removed it through
                // destroyItem before it can be added again.
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        };
    }
}
