/*
 * Describes one configurable trigger, which is a screen region (category) paired with a gesture
 * (operate type), plus the catalogue of actions a trigger can be bound to. Category constants are
 * single bits, so several regions can be OR-ed into one switch mask. Operate types are small plain
 * numbers, and each long slide is offset by 1000 from its short form. An OperateInfo is built with
 * create, labels its gesture through a per-instance name table and looks up its bound ActionInfo
 * through SettingsCache. ActionInfo factories build the entries for system keys, lock screen, apps
 * and built-in tools, each keeping its parameter in intParam or stringParam depending on the
 * action type.
 */
package xin.sparkle.wechatlite.module.easytouch.model;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_POWER_DIALOG;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN;

import android.os.Build;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.app.AppContext;
import xin.sparkle.wechatlite.module.SettingsCache;

/**
 * 委托类型信息，包括类别（哪个区域）和操作类型（上滑、单击）
 */
public class OperateInfo implements Serializable {

  //  ↓↓↓ 区域 可用作按位代表是否开关
  public static final int CATEGORY_ALL = -1;
  /**
   * Equals 1 << 30, above every region bit, so it never collides with a real region in a mask;
   * CATEGORY_ALL above is -1, with all 32 bits set, so it matches every region.
   */
  public static final int CATEGORY_UNKNOWN = 1073741824; // 2 << 29 保留 区域类型
  /**
   * Bit 0 is taken by CATEGORY_BALL, so edge segments start one bit higher, at bit 1.
   */
  private static final int CATEGORY_SHIFT = 1; // 位移
  public static final int CATEGORY_BALL = 1; // 1 << 0

  public static final int CATEGORY_EDGE_LEFT_1 = 1 << CATEGORY_SHIFT; // 1 << 1
  public static final int CATEGORY_EDGE_LEFT_2 = 1 << (CATEGORY_SHIFT + 1); // 1 << 2
  public static final int CATEGORY_EDGE_LEFT_3 = 1 << (CATEGORY_SHIFT + 2); // 1 << 3

  public static final int CATEGORY_EDGE_RIGHT_1 = 1 << (CATEGORY_SHIFT + 3); // 1 << 4
  public static final int CATEGORY_EDGE_RIGHT_2 = 1 << (CATEGORY_SHIFT + 4); // 1 << 5
  public static final int CATEGORY_EDGE_RIGHT_3 = 1 << (CATEGORY_SHIFT + 5); // 1 << 6

  public static final int CATEGORY_EDGE_BOTTOM_1 = 1 << (CATEGORY_SHIFT + 6); // 1 << 7
  public static final int CATEGORY_EDGE_BOTTOM_2 = 1 << (CATEGORY_SHIFT + 7); // 1 << 8
  public static final int CATEGORY_EDGE_BOTTOM_3 = 1 << (CATEGORY_SHIFT + 8); // 1 << 9

  public static final int CATEGORY_EDGE_TOP_1 = 1 << (CATEGORY_SHIFT + 9); // 1 << 10
  public static final int CATEGORY_EDGE_TOP_2 = 1 << (CATEGORY_SHIFT + 10); // 1 << 11
  public static final int CATEGORY_EDGE_TOP_3 = 1 << (CATEGORY_SHIFT + 11); // 1 << 12

  /**
   * Corner bits sit at 26 to 29, leaving bits 13 to 25 free; LB takes bit 27 and RT bit 28
   * although they are declared in a different order.
   */
  public static final int CATEGORY_EDGE_CORNER_LT = 1 << (CATEGORY_SHIFT + 25); // 1 << 26
  public static final int CATEGORY_EDGE_CORNER_RT = 1 << (CATEGORY_SHIFT + 27); // 1 << 28
  public static final int CATEGORY_EDGE_CORNER_RB = 1 << (CATEGORY_SHIFT + 28); // 1 << 29
  public static final int CATEGORY_EDGE_CORNER_LB = 1 << (CATEGORY_SHIFT + 26); // 1 << 27

  /**
   * Union of bits 1 to 12 and 26 to 29; the ball bit 0 is left out, so category &
   * CATEGORY_EDGE_ALL being non-zero tells an edge region from the ball.
   */
  public static final int CATEGORY_EDGE_ALL =
      CATEGORY_EDGE_LEFT_1 | CATEGORY_EDGE_LEFT_2 | CATEGORY_EDGE_LEFT_3
          | CATEGORY_EDGE_RIGHT_1 | CATEGORY_EDGE_RIGHT_2 | CATEGORY_EDGE_RIGHT_3
          | CATEGORY_EDGE_BOTTOM_1 | CATEGORY_EDGE_BOTTOM_2 | CATEGORY_EDGE_BOTTOM_3
          | CATEGORY_EDGE_TOP_1 | CATEGORY_EDGE_TOP_2 | CATEGORY_EDGE_TOP_3
          | CATEGORY_EDGE_CORNER_LT | CATEGORY_EDGE_CORNER_RT | CATEGORY_EDGE_CORNER_RB
          | CATEGORY_EDGE_CORNER_LB;

  //  ↑↑↑ 区域

  //  ↓↓↓ 操作类型
  public static final int TYPE_DIR_LEFT = 1;
  /**
   * Direction values 1 to 4 are the ones EdgeGestureLayout maps from rotation indices 0 to 3.
   */
  public static final int TYPE_DIR_UP = 2;
  public static final int TYPE_DIR_RIGHT = 3;
  public static final int TYPE_DIR_DOWN = 4;

  /**
   * Adding this keeps every long slide above all short types; for example TYPE_DIR_UP 2 becomes
   * 1002.
   */
  private static final int TYPE_DIR_LONG_OFFSET = 1000;
  public static final int TYPE_DIR_LEFT_LONG = TYPE_DIR_LEFT + TYPE_DIR_LONG_OFFSET;
  public static final int TYPE_DIR_UP_LONG = TYPE_DIR_UP + TYPE_DIR_LONG_OFFSET;
  public static final int TYPE_DIR_RIGHT_LONG = TYPE_DIR_RIGHT + TYPE_DIR_LONG_OFFSET;
  public static final int TYPE_DIR_DOWN_LONG = TYPE_DIR_DOWN + TYPE_DIR_LONG_OFFSET;

  /**
   * Non-direction types take 5 to 8 and are never shifted by the long offset.
   */
  public static final int TYPE_LONG_PRESS = 8;
  public static final int TYPE_SINGLE_TAP = 5;
  public static final int TYPE_DOUBLE_TAP = 6;
  public static final int TYPE_OPERATE_NONE = 7;
  // ↑↑↑ 操作类型

  /**
   * 将方向滑动类型转换为对应的长滑类型，其它类型不变
   */
  public static int convertToLongSlideType(int operateType) {
    // Only the four short directions convert; for example 4 becomes 1004, while 1003 or 5 come
    // back unchanged, so a second call has no further effect.
    List<Integer> needConvertType = Arrays
        .asList(TYPE_DIR_LEFT, TYPE_DIR_UP, TYPE_DIR_RIGHT, TYPE_DIR_DOWN);
    if (needConvertType.contains(operateType)) {
      return operateType + TYPE_DIR_LONG_OFFSET;
    } else {
      return operateType;
    }
  }

  /**
   * The constructor fills the label maps before the two fields are set; neither value is checked
   * against the known constants.
   */
  public static OperateInfo create(int category, int operateType) {
    OperateInfo operate = new OperateInfo();
    operate.category = category;
    operate.operateType = operateType;
    return operate;
  }

  private int category;
  private int operateType;

  /**
   * Instance fields, so every OperateInfo, serialized copies included, carries its own filled
   * tables.
   */
  Map<Integer, String> operateNameMap = new HashMap<>();
  Map<Integer, String> categoryMap = new HashMap<>();

  public OperateInfo() {
    operateNameMap.put(TYPE_DIR_LEFT, "左滑");
    operateNameMap.put(TYPE_DIR_UP, "上滑");
    operateNameMap.put(TYPE_DIR_RIGHT, "右滑");
    operateNameMap.put(TYPE_DIR_DOWN, "下滑");

    operateNameMap.put(TYPE_DIR_LEFT_LONG, "左滑(长)");
    operateNameMap.put(TYPE_DIR_UP_LONG, "上滑(长)");
    operateNameMap.put(TYPE_DIR_RIGHT_LONG, "右滑(长)");
    operateNameMap.put(TYPE_DIR_DOWN_LONG, "下滑(长)");
    operateNameMap.put(TYPE_LONG_PRESS, "长按");
    operateNameMap.put(TYPE_SINGLE_TAP, "单击");
    operateNameMap.put(TYPE_DOUBLE_TAP, "双击");

    // Only the ball and the first segment of each edge get a label here; other segments and the
    // corners have none.
    categoryMap.put(CATEGORY_BALL, "悬浮球");
    categoryMap.put(CATEGORY_EDGE_LEFT_1, "左侧栏");
    categoryMap.put(CATEGORY_EDGE_RIGHT_1, "右侧栏");
    categoryMap.put(CATEGORY_EDGE_BOTTOM_1, "底部栏");
    categoryMap.put(CATEGORY_EDGE_TOP_1, "顶部栏");

  }

  /**
   * Looked up on every call rather than stored, so the result follows the current settings for
   * this category and type.
   */
  public ActionInfo getActionInfo() {
    return SettingsCache.getActionInfo(category, operateType);
  }

  public int getCategory() {
    return category;
  }

  public String getOperateTitle() {
    // Returns null for a type without a label, such as TYPE_OPERATE_NONE 7.
    return operateNameMap.get(operateType);
  }

  public int getOperateType() {
    return operateType;
  }

  /**
   * Keep stops code shrinking from removing or renaming this class; actionType decides how the
   * action runs and which parameter field is read.
   */
  @Keep
  public static class ActionInfo implements Serializable {

    public static final int ACTION_NONE = 0;
    public static final int ACTION_TYPE_ACCESSIBILITY_GLOBAL = 1;
    public static final int ACTION_TYPE_APP = 2;
    public static final int ACTION_TYPE_INNER_TOOLS = 3; // 内置工具
    public static final int ACTION_TYPE_LOCK_SCREEN = 5;

    /**
     * 模拟全局按键，如双击最近任务键
     */
    public static final int ACTION_TYPE_MOCK_GLOBAL_KEY = 4;
    /**
     * The only mock key value, kept in intParam of an ACTION_TYPE_MOCK_GLOBAL_KEY entry.
     */
    public static final int MOCK_DOUBLE_RECENT_KEY = 1;

    /**
     * Shared placeholder for an unbound trigger: type ACTION_NONE, an empty string parameter, and
     * iconResId left at 0.
     */
    public static ActionInfo EMPTY = createApp(ACTION_NONE, "无", "");

    String actionName;
    int actionType;

    int intParam;
    String stringParam;
    int iconResId;

    /**
     * Used for entries whose parameter is text; intParam and iconResId stay 0.
     */
    public static ActionInfo createApp(int actionType, String actionName, String param) {
        ActionInfo info = new ActionInfo();
        info.actionType = actionType;
        info.actionName = actionName;
        info.stringParam = param;
        return info;
    }

    /**
     * intParam holds the type-specific code, such as an AccessibilityService GLOBAL_ACTION value;
     * stringParam stays null.
     */
    static ActionInfo createCommon(int actionType, String actionName, int intParam, int iconResId) {
        ActionInfo info = new ActionInfo();
        info.actionType = actionType;
        info.actionName = actionName;
        info.intParam = intParam;
        info.iconResId = iconResId;
        return info;
    }

    /**
     * The display name is read from resources at creation, so AppContext must already be
     * available; the same resource id is kept in intParam as the tool's identifier.
     */
    static ActionInfo createInnerTools(int actionType, int actionNameId, int iconResId) {
        ActionInfo info = new ActionInfo();
        info.actionType = actionType;
        info.actionName = AppContext.getInstance().getString(actionNameId);
        info.intParam = actionNameId;
        info.iconResId = iconResId;
        return info;
    }

    /**
     * Builds a new list on each call with eight entries, plus a ninth on Android N and later,
     * where GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN first exists.
     */
    public static List<ActionInfo> getGlobalKeyActionInfos() {
        ArrayList<ActionInfo> actions = new ArrayList<>();
        actions.add(createCommon(ACTION_TYPE_ACCESSIBILITY_GLOBAL, "返回键",
                GLOBAL_ACTION_BACK, R.drawable.ic_key_back));
        actions.add(createCommon(ACTION_TYPE_ACCESSIBILITY_GLOBAL, "Home键",
                GLOBAL_ACTION_HOME, R.drawable.ic_key_home));
        actions.add(createCommon(ACTION_TYPE_ACCESSIBILITY_GLOBAL, "最近任务键",
                GLOBAL_ACTION_RECENTS, R.drawable.ic_key_recent));
        actions.add(createCommon(ACTION_TYPE_MOCK_GLOBAL_KEY, "双击最近任务键",
                MOCK_DOUBLE_RECENT_KEY, R.drawable.ic_key_recent));
        // Lock screen is its own action type and needs no parameter, so ACTION_NONE, 0, fills
        // intParam.
        actions.add(createCommon(ACTION_TYPE_LOCK_SCREEN, "锁屏",
                ACTION_NONE, R.drawable.ic_lock));
        actions.add(createCommon(ACTION_TYPE_ACCESSIBILITY_GLOBAL, "快捷设置",
                GLOBAL_ACTION_QUICK_SETTINGS, R.drawable.ic_key_quick_setting));
        actions.add(createCommon(ACTION_TYPE_ACCESSIBILITY_GLOBAL, "电源键",
                GLOBAL_ACTION_POWER_DIALOG, R.drawable.ic_key_power));
        actions.add(createCommon(ACTION_TYPE_ACCESSIBILITY_GLOBAL, "通知栏",
                GLOBAL_ACTION_NOTIFICATIONS, R.drawable.ic_notification));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            actions.add(createCommon(ACTION_TYPE_ACCESSIBILITY_GLOBAL, "分屏模式",
                    GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN, R.drawable.ic_split_screen));
        }
        return actions;
    }

    /**
     * Twelve built-in tools, all ACTION_TYPE_INNER_TOOLS, told apart only by the title resource id
     * in intParam.
     */
    public static List<ActionInfo> getToolActionInfos() {
        ArrayList<ActionInfo> actions = new ArrayList<>();
        actions.add(createInnerTools(ACTION_TYPE_INNER_TOOLS,
                R.string.title_tool_brightness, R.drawable.ic_brightness));
        actions.add(createInnerTools(ACTION_TYPE_INNER_TOOLS,
                R.string.title_tool_gif, R.drawable.ic_gif));
        actions.add(createInnerTools(ACTION_TYPE_INNER_TOOLS,
                R.string.title_tool_attention, R.drawable.ic_tab_attention));
        actions.add(createInnerTools(ACTION_TYPE_INNER_TOOLS,
                R.string.title_tool_todo, R.drawable.ic_work_todo));
        actions.add(createInnerTools(ACTION_TYPE_INNER_TOOLS,
                R.string.title_tool_qr_code, R.drawable.ic_work_qr_code));
        actions.add(createInnerTools(ACTION_TYPE_INNER_TOOLS,
                R.string.title_tool_app_package, R.drawable.ic_app));
        actions.add(createInnerTools(ACTION_TYPE_INNER_TOOLS,
                R.string.title_tool_clipboard, R.drawable.ic_clippy));
        actions.add(createInnerTools(ACTION_TYPE_INNER_TOOLS,
                R.string.title_tool_explore, R.drawable.ic_explore));
        actions.add(createInnerTools(ACTION_TYPE_INNER_TOOLS,
                R.string.title_tool_text, R.drawable.ic_text));
        actions.add(createInnerTools(ACTION_TYPE_INNER_TOOLS,
                R.string.title_tool_ruler, R.drawable.ic_ruler));
        actions.add(createInnerTools(ACTION_TYPE_INNER_TOOLS,
            R.string.title_tool_ruler_cycle, R.drawable.ic_ruler_cycle));
        actions.add(createInnerTools(ACTION_TYPE_INNER_TOOLS,
                R.string.title_tool_audio_adjust, R.drawable.ic_audio_adjust));
        return actions;
    }

    public String getActionName() {
      return actionName;
    }

    public int getActionType() {
      return actionType;
    }

    public int getIconResId() {
      return iconResId;
    }

    /**
     * Meaning depends on actionType: a global action code, the mock key code, a tool's title
     * resource id, or 0.
     */
    public int getIntParam() {
      return intParam;
    }

    /**
     * Set only by createApp; entries from the other factories return null.
     */
    public String getStringParam() {
      return stringParam;
    }
  }
}
