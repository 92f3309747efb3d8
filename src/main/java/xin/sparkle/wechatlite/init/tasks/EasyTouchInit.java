/*
 * At startup, shows the easy-touch floating ball and any enabled edge overlays. The ball appears
 * only when the easy_touch_enable setting is on and the accessibility service is off. Each of the
 * sixteen edge and corner categories gets an overlay only if its own switch is on.
 */
package xin.sparkle.wechatlite.init.tasks;

import android.app.Application;

import java.util.Arrays;
import java.util.List;

import xin.sparkle.wechatlite.init.IInit;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.easytouch.EasyTouchSettings;
import xin.sparkle.wechatlite.module.easytouch.ball.FloatingBallManager;
import xin.sparkle.wechatlite.module.easytouch.edge.EdgeOverlayManager;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;
import xin.sparkle.wechatlite.util.AccessibilityUtil;

public class EasyTouchInit implements IInit {
    @Override
    public void init(Application application) {

    }

    @Override
    public void asyncInit(Application application) {
        // SettingsCache caches this boolean on first read, so later reads of easy_touch_enable
        // skip MagicSettings.
        if (SettingsCache.getBoolean("easy_touch_enable")
                && !AccessibilityUtil.isAccessibilityServiceEnabled()) {
            FloatingBallManager.getInstance().show();
        }
        // Categories checked at startup, in this order; a category missing from this list gets no
        // overlay here even if its switch is on.
        List<Integer> eventTypes = Arrays.asList(
                OperateInfo.CATEGORY_EDGE_LEFT_1,
                OperateInfo.CATEGORY_EDGE_LEFT_2,
                OperateInfo.CATEGORY_EDGE_LEFT_3,
                OperateInfo.CATEGORY_EDGE_RIGHT_1,
                OperateInfo.CATEGORY_EDGE_RIGHT_2,
                OperateInfo.CATEGORY_EDGE_RIGHT_3,
                OperateInfo.CATEGORY_EDGE_TOP_1,
                OperateInfo.CATEGORY_EDGE_TOP_2,
                OperateInfo.CATEGORY_EDGE_TOP_3,
                OperateInfo.CATEGORY_EDGE_BOTTOM_1,
                OperateInfo.CATEGORY_EDGE_BOTTOM_2,
                OperateInfo.CATEGORY_EDGE_BOTTOM_3,
                OperateInfo.CATEGORY_EDGE_CORNER_LB,
                OperateInfo.CATEGORY_EDGE_CORNER_RB,
                OperateInfo.CATEGORY_EDGE_CORNER_LT,
                OperateInfo.CATEGORY_EDGE_CORNER_RT
        );
        for (Integer eventType : eventTypes) {
            // Switches are independent, e.g. with only LEFT_1 and CORNER_RT enabled, exactly those
            // two overlays are shown.
            if (EasyTouchSettings.isSwitchEnabled(eventType)) {
                EdgeOverlayManager.showOverlay(eventType);
            }
        }
    }
}
