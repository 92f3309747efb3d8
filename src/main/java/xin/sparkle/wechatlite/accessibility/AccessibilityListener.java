package xin.sparkle.wechatlite.accessibility;

import xin.sparkle.wechatlite.database.entity.EmoticonLabel;

/**
 * Told which emoticon was chosen in the floating panel: which is 0 for a tap and 1 for a long
 * press, desc its description (or remote url), path its local file and session its stored link
 * row (null for a remote image).
 */
public interface AccessibilityListener {
    void onChoose(int which, String desc, String path, EmoticonLabel session);
}
