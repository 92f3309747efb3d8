package xin.sparkle.wechatlite.init.tasks;

import android.app.Application;

import java.util.Arrays;
import java.util.List;

import xin.sparkle.wechatlite.init.IInit;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.easytouch.EasyTouchSettings;
import xin.sparkle.wechatlite.module.easytouch.ball.FloatingBallManager;
import xin.sparkle.wechatlite.module.easytouch.edge.EdgeOverlayManager;
import xin.sparkle.wechatlite.util.AccessibilityUtil;

public class EasyTouchInit implements IInit {
    @Override
    public void init(Application application) {

    }

    @Override
    public void asyncInit(Application application) {
        // The floating ball is shown only when easy touch is enabled and accessibility is off.
        if (SettingsCache.getBoolean("easy_touch_enable")
                && !AccessibilityUtil.isAccessibilityServiceEnabled()) {
            FloatingBallManager.getInstance().show();
        }
        // Each listed event type gets its edge overlay only if its own switch is on. The types are
        // checked in this order.
        List<Integer> oldPermission = Arrays.asList(
                2,
                4,
                8,
                16,
                32,
                64,
                1024,
                2048,
                4096,
                128,
                256,
                512,
                134217728,
                536870912,
                67108864,
                268435456
        );
        for (Integer eventType : oldPermission) {
            if (EasyTouchSettings.isSwitchEnabled(eventType)) {
                EdgeOverlayManager.showOverlay(eventType);
            }
        }
    }
}
