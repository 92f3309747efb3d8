/*
 * Stores the floating ball's size ratio and its position in SettingsCache, with one x/y pair for
 * portrait and another for every other orientation. The orientation is read from the system
 * Resources configuration on each call, so getBallPosition and savePosition use the pair for
 * whatever orientation the screen has at call time.
 */
package xin.sparkle.wechatlite.module.easytouch.ball;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;

import xin.sparkle.wechatlite.module.SettingsCache;

/**
 * 浮球相关的配置。可以为每个不同方向指定不同的显示位置。
 */
public class BallConfig {

    /**
     * Progress units per 1.0 of size ratio; the settings seek bar multiplies and divides by this,
     * so a ratio of 1.5 maps to progress 150.
     */
    public static int getRatioScale() {
        return 100;
    }

    /**
     * Number of whole ratio units the seek bar spans: its max is 3 * 100 = 300, so the ratio runs
     * from 0.0 to 3.0.
     */
    public static int getRatioSteps() {
        return 3;
    }

    public static void saveBallSizeRatio(float ratio) {
        SettingsCache.setFloat("EasyTouchRecord_Ball_Size_Ratio", ratio);
    }

    public static float getBallSizeRatio() {
        // Falls back to 1, the unscaled size, when no ratio has been saved.
        return SettingsCache.getFloat("EasyTouchRecord_Ball_Size_Ratio", 1);
    }

    public static Point getBallPosition() {
        // Any orientation other than portrait, including an undefined one, uses the horizontal
        // pair.
        boolean isVertical = Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        return isVertical ? loadVerticalPosition() : loadHorizontalPosition();
    }

    public static void savePosition(int x, int y) {
        boolean isVertical = Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isVertical) {
            saveVerticalPosition(x, y);
        } else {
            saveHorizontalPosition(x, y);
        }
    }

    // 保存竖屏下的坐标
    private static void saveVerticalPosition(int x, int y) {
        SettingsCache.setInt("EasyTouchRecord_V_X", x);
        SettingsCache.setInt("EasyTouchRecord_V_Y", y);
    }

    // 保存横屏下的坐标
    private static void saveHorizontalPosition(int x, int y) {
        SettingsCache.setInt("EasyTouchRecord_H_X", x);
        SettingsCache.setInt("EasyTouchRecord_H_Y", y);
    }

    // 竖屏下的位置
    private static Point loadVerticalPosition() {
        // Both coordinates default to 0 when no position was saved for this orientation.
        int x = SettingsCache.getInt("EasyTouchRecord_V_X", 0);
        int y = SettingsCache.getInt("EasyTouchRecord_V_Y", 0);

        return new Point(x, y);
    }

    // 横屏下的位置
    private static Point loadHorizontalPosition() {
        int x = SettingsCache.getInt("EasyTouchRecord_H_X", 0);
        int y = SettingsCache.getInt("EasyTouchRecord_H_Y", 0);

        return new Point(x, y);
    }
}
