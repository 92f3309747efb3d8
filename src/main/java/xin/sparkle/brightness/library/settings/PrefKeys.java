/*
 * Holds the preference file name and the key strings used inside that file. The display utilities
 * and the home-screen panels read and write these keys through SettingsHelper.getPrefs.
 */
package xin.sparkle.brightness.library.settings;

/**
 * Settings 偏好键管理类
 */
public class PrefKeys {
    // 偏好文件名
    public static String prefsName = "brightness";
    // 保存总开关的启用状态
    public static String switchKey = "_switch";
    // 保存用户设置的遮罩颜色 int 值
    public static String colorKey = "_color";
    // 保存用户设置的系统亮度值
    public static String brightnessValueKey = "brightness_value";
    // 在关闭总开关时，是否恢复自动亮度
    public static String closeWithAutoBrightnessKey = "close_with_auto_brightness_enable";
    // 在打开总开关时，是否启用手动亮度
    public static String openWithManualBrightnessKey = "open_with_manual_brightness_enable";
    // 保存用户自定义的快速设置颜色列表
    public static String quickColorsKey = "_quick_colors";
    // 保存用户在最近任务列表隐藏设置界面
    public static String hideFromRecentKey = "brightness_hide_from_recent";
    // 保存用户设置的亮度遮罩层高度偏移
    public static String brightnessHeightOffsetKey = "brightness_height_offset";
    // 保存用户设置的亮度遮罩层是否强制横向覆盖
    public static String forceOverlayHorizontalKey = "force_overlay_horizontal_enable";
    // 保存定时开启/关闭的启用状态
    public static String openCloseTimerKey = "open_close_timer_enable";
    // 存储定时开启时间
    public static String openTimeHourKey = "open_time_hour";
    /**
     * Minutes part of the timed open time, stored alongside openTimeHourKey.
     */
    public static String openTimeMinutesKey = "open_time_minutes";
    // 存储定时关闭时间
    public static String closeTimeHourKey = "close_time_hour";
    /**
     * Minutes part of the timed close time, stored alongside closeTimeHourKey.
     */
    public static String closeTimeMinutesKey = "close_time_minutes";
    // 是否通过辅助功能启用 Overlay
    public static String accessibilityOverlayKey = "brightness_accessibility_overlay";
}
