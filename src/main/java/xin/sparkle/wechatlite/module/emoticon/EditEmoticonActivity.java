/*
 * Reads the emoticon list from the launching Intent and builds one EmoticonEditPagerItem page at a
 * time as the ViewPager asks for it. The result is set during onCreate itself, so the caller gets
 * RESULT_OK with the list however the screen is left.
 */
package xin.sparkle.wechatlite.module.emoticon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.Serializable;
import java.util.List;

import xin.sparkle.wechatlite.common.activity.SupportBackActivity;
import xin.sparkle.wechatlite.database.entity.Emoticon;
import xin.sparkle.wechatlite.module.emoticon.editor.EmoticonEditPagerItem;

/**
 * Pages an EmoticonEditPagerItem over the "all_emotions" list, opening at "click_index". The
 * emoticons it was given go back as "result_selected_emotions", so the caller keeps them selected.
 */
public class EditEmoticonActivity extends SupportBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is unchecked; the elements are only treated as Emoticon when a page binds one.
        List<Emoticon> emoticons = (List<Emoticon>) getIntent().getSerializableExtra("all_emotions");
        ViewPager pager = new ViewPager(this);
        // A ViewPager needs an id to save and restore its current page.
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return emoticons.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are created on demand and removed when they leave the pager's range, and
                // each new page is filled through setData.
                EmoticonEditPagerItem item = new EmoticonEditPagerItem(EditEmoticonActivity.this);
                item.setData(emoticons.get(position));
                container.addView(item);
                return item;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(pager);
        // Set after the adapter so that the index refers to a real page; false jumps to it without
        // the scroll animation.
        pager.setCurrentItem(getIntent().getIntExtra("click_index", 0), false);
        // Set before any user action, so the result is RESULT_OK with the same list that came in,
        // even when the user leaves at once.
        setResult(RESULT_OK, new Intent().putExtra("result_selected_emotions", (Serializable) emoticons));
    }
}
