/*
 * Shows the saved quick colors as a grid of tinted tiles and keeps the stored list in sync.
 * Tapping a tile passes its color to the callback and moves it to the front. A long press asks to
 * remove it. Each change rewrites the whole comma-separated list in preferences and rebuilds the
 * grid, and an empty list hides the panel.
 */
package xin.sparkle.brightness.library.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import xin.sparkle.brightness.library.ResourceIds.LayoutIds;
import xin.sparkle.brightness.library.ResourceIds.ViewIds;
import xin.sparkle.brightness.library.delegate.BrightnessActivityDelegate;
import xin.sparkle.brightness.library.settings.Callback;
import xin.sparkle.brightness.library.settings.PrefKeys;
import xin.sparkle.brightness.library.settings.SettingsHelper;

/**
 * 该类用于处理底部快捷颜色面板的交互
 */
class QuickColorsPanel extends BrightnessActivityDelegate {
    ViewGroup rootView;
    GridView itemsGrid;
    final Callback<Integer> colorCallback;

    QuickColorsPanel(Activity activity, Callback<Integer> callback) {
        super(activity);
        this.colorCallback = callback;
        rootView = (ViewGroup) findView(ViewIds.quick_setting_root);
        itemsGrid = (GridView) findView(ViewIds.quick_setting_items);

        LinkedList<Integer> colors = SettingsHelper.getRecentColors(activity);

        refreshItems(colors);
    }


    /**
     * Moves a color to the front, or only removes it when add is false. Integer.valueOf makes
     * remove match by value, not by index. Example: stored 10,20,30 with add true for 20 gives
     * 20,10,30, and with add false gives 10,30.
     */
    void updateQuickColor(int storedColor, boolean add) {
        // 获取现有的存储颜色集
        LinkedList<Integer> colorSet = SettingsHelper.getRecentColors(activity);

        // 添加颜色，确保设置唯一
        colorSet.remove(Integer.valueOf(storedColor));
        if (add) {
            colorSet.addFirst(storedColor);
        }

        // 将颜色转换为逗号分隔的字符串并保存
        StringBuilder joined = new StringBuilder();
        // Joins with commas and no trailing separator. An empty list stores an empty string, which
        // getRecentColors reads back as no colors.
        for (int i = 0; i < colorSet.size(); i++) {
            if (i > 0) {
                joined.append(',');
            }
            joined.append(colorSet.get(i));
        }
        preferences.edit().putString(PrefKeys.quickColorsKey, joined.toString()).apply();

        // 刷新UI
        refreshItems(colorSet);
    }

    /**
     * A null or empty list hides the whole panel and keeps the old adapter. Otherwise a new
     * adapter replaces the old one and the panel is shown again.
     */
    void refreshItems(List<Integer> colorSet) {
        if (colorSet == null || colorSet.size() == 0) {
            rootView.setVisibility(View.GONE);
            return;
        }

        final List<Map<String, Integer>> colorMaps = SettingsHelper.toColorMaps(colorSet);

        // getView is overridden without calling super, so SimpleAdapter's own "bg" binding is
        // skipped and the tint is set by hand below.
        SimpleAdapter adapter = new SimpleAdapter(activity, colorMaps, LayoutIds.layout_brightness_quick_item,
                new String[]{"bg"}, new int[]{ViewIds.image_view}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(LayoutIds.layout_brightness_quick_item, parent, false);
                }

                // Read from the colorMaps list captured when this adapter was built and unboxed to
                // an int.
                final int color = colorMaps.get(position).get("bg");
                // 每次绑定都重新设置监听器，避免复用的项目保留旧的颜色
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback applies the color first. Then the list is reordered, which
                        // rebuilds the grid with this color first.
                        colorCallback.accept(color);
                        updateQuickColor(color, true);
                    }
                });
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new AlertDialog.Builder(activity)
                                .setTitle("移除该颜色？")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Removal rewrites the stored list and rebuilds the grid.
                                        // Removing the last color hides the panel.
                                        updateQuickColor(color, false);
                                    }
                                })
                                .show();
                        return true;
                    }
                });

                View imageView = convertView.findViewById(ViewIds.image_view);
                // setBackgroundTintList needs API 21 or later.
                imageView.setBackgroundTintList(ColorStateList.valueOf(color));

                return convertView;
            }
        };
        itemsGrid.setAdapter(adapter);
        rootView.setVisibility(View.VISIBLE);
    }
}
