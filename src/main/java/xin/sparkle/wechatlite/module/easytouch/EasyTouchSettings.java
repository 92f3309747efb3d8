/*
 * Reads and writes easy-touch settings in SettingsCache: size ratios per category, the enabled and
 * hide-in-landscape bit masks, the cover-all flag and slide distances. Each edge category gets a
 * fixed thickness and a length taken from the real display size. Left and right strips are
 * therefore tall and thin, while top and bottom strips are wide and flat. In the masks each
 * category value is OR-ed in as it stands, so two categories sharing a bit share the setting.
 */
package xin.sparkle.wechatlite.module.easytouch;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.List;

import xin.sparkle.wechatlite.app.AppContext;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;
import xin.sparkle.wechatlite.util.DensityUtil;

public class EasyTouchSettings {

    /**
     * 宽度固定为30dp、高度为屏幕高度的类型
     */
    private static final List<Integer> smallCategories = Arrays.asList(
            OperateInfo.CATEGORY_EDGE_LEFT_1,
            OperateInfo.CATEGORY_EDGE_LEFT_2,
            OperateInfo.CATEGORY_EDGE_LEFT_3,
            OperateInfo.CATEGORY_EDGE_RIGHT_1,
            OperateInfo.CATEGORY_EDGE_RIGHT_2,
            OperateInfo.CATEGORY_EDGE_RIGHT_3
    );
    /**
     * 高度固定为40dp、宽度为屏幕宽度的类型
     */
    private static final List<Integer> largeCategories = Arrays.asList(
            OperateInfo.CATEGORY_EDGE_TOP_1,
            OperateInfo.CATEGORY_EDGE_TOP_2,
            OperateInfo.CATEGORY_EDGE_TOP_3,
            OperateInfo.CATEGORY_EDGE_BOTTOM_1,
            OperateInfo.CATEGORY_EDGE_BOTTOM_2,
            OperateInfo.CATEGORY_EDGE_BOTTOM_3
    );

    /**
     * 返回值为{width比例, height比例}
     */
    public static float[] getRatio(int category) {
        // Each ratio falls back to 0.333 when nothing is stored for that category.
        float[] ratios = new float[]{
                SettingsCache.getFloat("easy_touch_ratio_w_" + category, 0.333f),
                SettingsCache.getFloat("easy_touch_ratio_h_" + category, 0.333f)};
        return ratios;
    }

    public static void saveRatio(int category, float w, float h) {
        // Ratios above 1 are cut to 1. Smaller values, including negative ones, are stored as
        // given.
        w = w > 1 ? 1 : w;
        h = h > 1 ? 1 : h;
        SettingsCache.setFloat("easy_touch_ratio_w_" + category, w);
        SettingsCache.setFloat("easy_touch_ratio_h_" + category, h);
    }

    /**
     * Left and right edge categories are 30 dp wide, and top and bottom ones span the screen
     * width. Any other category throws.
     */
    public static int getCategoryWidth(int category) {
        if (smallCategories.contains(category)) {
            return DensityUtil.dp2px(30);
        }
        if (!largeCategories.contains(category)) {
            throw new RuntimeException("暂不支持category:" + category);
        }
        return getScreenWidth();
    }

    /**
     * Mirrors getCategoryWidth: top and bottom strips are 40 dp high, and left and right strips
     * take the screen height.
     */
    public static int getCategoryHeight(int category) {
        if (largeCategories.contains(category)) {
            return DensityUtil.dp2px(40);
        }
        if (!smallCategories.contains(category)) {
            throw new RuntimeException("暂不支持category:" + category);
        }
        return getScreenHeight();
    }

    public static void setSwitchEnabled(int category, boolean enable) {
        int switchState = SettingsCache.getInt("easy_touch_switch_enable_mask", 0);
        // Example: with mask 0b0101 and category 0b0100, enabling keeps 0b0101 and disabling gives
        // 0b0001.
        int newMask = enable ? switchState | category : switchState & (~category);
        SettingsCache.setInt("easy_touch_switch_enable_mask", newMask);
    }

    public static boolean isSwitchEnabled(int category) {
        int switchState = SettingsCache.getInt("easy_touch_switch_enable_mask", 0);
        return (switchState & category) != 0;
    }

    /**
     * 全局辅助触屏是否覆盖所有应用
     */
    public static boolean isCoverAll() {
        int switchState = SettingsCache.getInt("easy_touch_cover_all_mask", 0);
        return switchState != 0;
    }

    public static void setCoverAll(boolean isCoverAll) {
        // Stored as -1 or 0, and isCoverAll treats any non-zero value as on.
        SettingsCache.setInt("easy_touch_cover_all_mask", isCoverAll ? -1 : 0);
    }

    public static boolean isHideWhenLandscape(int category) {
        int mask = SettingsCache.getInt("easy_touch_hide_when_landscape_mask", 0);
        return (mask & category) != 0;
    }

    public static void setHideWhenLandscape(int category, boolean hide) {
        int mask = SettingsCache.getInt("easy_touch_hide_when_landscape_mask", 0);
        // Same bit update as setSwitchEnabled but on its own mask, so hiding in landscape is
        // independent of being enabled.
        int newMask = hide ? mask | category : mask & (~category);
        SettingsCache.setInt("easy_touch_hide_when_landscape_mask", newMask);
    }

    private static int getScreenWidth() {
        // getRealSize gives the full display, system bars included, in the current orientation.
        // getNavigationOffset returns 0, so both branches give point.x.
        Display display = ((WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        return AppContext.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? point.x + getNavigationOffset() : point.x;
    }

    private static int getScreenHeight() {
        Display display = ((WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        // As with the width, the portrait branch adds an offset of 0, so the result is point.y.
        return AppContext.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? point.y + getNavigationOffset() : point.y;
    }

    private static int getNavigationOffset() {
        return 0;
    }

    /**
     * 最短滑动距离
     */
    public static int getSlideMinValidDistance() {
        return SettingsCache.getInt("easy_touch_slide_min_valid_distance", 0);
    }

    public static void setSlideMinValidDistance(int distance) {
        SettingsCache.setInt("easy_touch_slide_min_valid_distance", distance);
    }

    /**
     * 长距离滑动的阈值，默认为getDefaultLongDistance()的一半
     */
    public static int getSlideLongDistance() {
        // Example: a 1080 x 2340 display gives a default long distance of 972, so the default
        // stored here is 486 px.
        return SettingsCache.getInt("easy_touch_slide_long_distance", (int) (0.5 * getDefaultLongDistance()));
    }

    public static void setSlideLongDistance(int distance) {
        SettingsCache.setInt("easy_touch_slide_long_distance", distance);
    }

    /**
     * 屏幕宽、高中较小者的0.9倍
     */
    public static int getDefaultLongDistance() {
        return (int) (0.9 * Math.min(EasyTouchSettings.getScreenWidth(), EasyTouchSettings.getScreenHeight()));
    }
}
