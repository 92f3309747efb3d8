/*
 * Constants for view and layout ids, grouped by kind, so screens look up their resources through
 * one table.
 */
package xin.sparkle.brightness.library;

public final class ResourceIds {

    /**
     * Some entries are integer literals and others read R.id; literal values stay exactly as
     * written whatever the build generates, while the R.id entries follow the generated resources.
     */
    public static final class ViewIds {
        public static final int alpha_title = 2131230804;
        public static final int result = 2131231204;
        public static final int preview = 2131231174;
        public static final int tips = xin.sparkle.brightness.library.R.id.tips;
        public static final int switch_btn = 2131231292;
        public static final int green_bar = 2131230987;
        public static final int accessibility_overlay = 2131230768;
        public static final int blue_bar = 2131230829;
        public static final int quick_setting_root = 2131231187;
        public static final int sys_brightness_bar = 2131231293;
        public static final int red_title = 2131231195;
        public static final int green_title = 2131230988;
        public static final int info_preview = xin.sparkle.brightness.library.R.id.info_preview;
        public static final int quick_setting_items = 2131231186;
        public static final int red_bar = 2131231194;
        public static final int sys_brightness_title = 2131231294;
        public static final int blue_title = 2131230830;
        public static final int alpha_bar = 2131230803;
        public static final int add_quick_setting = 2131230793;
        public static final int add_my_colors = 2131230792;
        public static final int hide_from_recent = 2131231000;
        public static final int qs_tile_tips = 2131231184;
        public static final int image_view = 2131231012;
        public static final int ku_provided = 2131231031;

        public static final int add_submit = 2131230794;

        /**
         * Plain R here resolves to the same package's R class, the one named in full above.
         */
        public static final int more = R.id.more;
        public static final int manual_fix_height = 2131231055;
        public static final int force_overlay_horizontal_mode = 2131230974;
        public static final int open_close_timer_switch = R.id.open_close_timer_switch;
        public static final int open_time = R.id.open_time;
        public static final int close_time = R.id.close_time;
        public static final int open_with_manual_brightness = R.id.open_with_manual_brightness;
        public static final int close_with_auto_brightness =  R.id.close_with_auto_brightness;
    }

    /**
     * Layout ids, all given as literals, so they are not checked against the generated R class at
     * compile time.
     */
    public static final class LayoutIds {
        public static final int activity_brightness_home = 2131427362;
        public static final int layout_brightness_quick_item = 2131427436;
        public static final int activity_brightness_more = 2131427363;
    }
}
