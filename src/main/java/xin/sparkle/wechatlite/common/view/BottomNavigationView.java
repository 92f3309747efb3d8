/*
 * Hosts the tabs inflated into tabs_parent and tracks the selected one by view id. A tab click
 * goes through selectItem, which marks each child whose id matches as selected and clears the
 * others. It then stores the id and notifies the listener set via setNavigationListener.
 */
package xin.sparkle.wechatlite.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import xin.sparkle.wechatlite.R;

public class BottomNavigationView extends LinearLayout {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(int itemId);
    }

    ViewGroup tabsParent;

    OnNavigationItemSelectedListener navigationListener;

    /**
     * Stays -1 until the first selection, so that first call always runs through. Selecting the id
     * that is already selected returns early without notifying the listener.
     */
    int selectedId = -1;


    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);

        inflate(context, R.layout.layout_bottom_navigation_view, this);


        tabsParent = findViewById(R.id.tabs_parent);

        for (int i = 0; i < tabsParent.getChildCount(); i++) {
            View child = tabsParent.getChildAt(i);
            child.setOnClickListener((view) -> {
                onTabClick(child, view);
            });
        }

        setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.divider_horizontal_inner_group));
        // With vertical orientation, the divider drawn at the beginning sits above the inflated
        // tab row.
        setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING);
    }


    /**
     * 点击Tab事件
     */
    private void onTabClick(View child, View view) {
        selectItem(child.getId());
    }

    public void selectItem(int id) {
        if (selectedId == id) {
            return;
        }
        for (int i = 0; i < tabsParent.getChildCount(); i++) {
            View child = tabsParent.getChildAt(i);
            // setSelected on a ViewGroup also reaches its descendants, which is the state
            // BottomNavigationItem's tint list reacts to.
            child.setSelected(child.getId() == id);
        }

        selectedId = id;

        if (navigationListener != null) {
            navigationListener.onNavigationItemSelected(id);
        }
    }

    public void setNavigationListener(OnNavigationItemSelectedListener navigationListener) {
        this.navigationListener = navigationListener;
    }
}
