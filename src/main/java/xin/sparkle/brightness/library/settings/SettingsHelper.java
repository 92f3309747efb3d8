/*
 * Shared helpers for the brightness preference file. They parse the stored quick-color list, turn
 * colors into adapter rows, and show a two-button confirmation dialog that runs an action when the
 * user confirms.
 */
package xin.sparkle.brightness.library.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 与 Settings 相关的辅助类
 */
public class SettingsHelper {
    /**
     * Opens the private preference file named by PrefKeys.prefsName. The display utilities and
     * panels read their settings through this method.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PrefKeys.prefsName, Activity.MODE_PRIVATE);
    }

    /**
     * Parses the comma-separated integers stored under the quick-colors key and keeps their order.
     * Entries that fail to parse are skipped, so "1,x,3" yields [1, 3]. Missing or empty storage
     * gives an empty list.
     */
    public static LinkedList<Integer> getRecentColors(Activity activity) {
        String storedColors = getPrefs(activity).getString(PrefKeys.quickColorsKey, "");
        if (TextUtils.isEmpty(storedColors)) {
            return new LinkedList<>();
        }
        LinkedList<Integer> colors = new LinkedList<>();
        for (String color : storedColors.split(",")) {
            try {
                colors.add(Integer.parseInt(color));
            } catch (Exception e) {
                // 忽略异常颜色
            }
        }
        return colors;
    }

    /**
     * Wraps each color in its own map under the "bg" key, which is the key the quick-color adapter
     * maps to its image view.
     */
    public static List<Map<String, Integer>> toColorMaps(List<Integer> colors) {
        List<Map<String, Integer>> colorMaps = new ArrayList<>();
        for (Integer color : colors) {
            Map<String, Integer> map = new HashMap<>();
            map.put("bg", color);
            colorMaps.add(map);
        }
        return colorMaps;
    }

    /**
     * The cancel button only shows a toast. The confirm button runs the given action from inside
     * the click listener.
     */
    public static void showConfirmDialog(Activity activity, String message, Runnable confirmAction) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(activity, "取消", Toast.LENGTH_SHORT).show();
                    }
                })
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmAction.run();
                    }
                })
                .show();
    }
}
