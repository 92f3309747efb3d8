/*
 * Registers the window, node and alert-helper singletons with AccessibilityRegistry in the
 * asyncInit step; init does nothing.
 */
package xin.sparkle.wechatlite.init.tasks;

import android.app.Application;

import xin.sparkle.wechatlite.accessibility.AccessibilityRegistry;
import xin.sparkle.wechatlite.accessibility.remind.alert.AccessibilityHelper;
import xin.sparkle.wechatlite.accessibility.handler.node.NodeEventHandler;
import xin.sparkle.wechatlite.accessibility.handler.window.WindowEventHandler;
import xin.sparkle.wechatlite.init.IInit;

public class AccessibilityInit implements IInit {
    @Override
    public void init(Application application) {

    }

    @Override
    public void asyncInit(Application application) {
        // These run when InitManager reaches this task, third in its list, after the core and
        // image-loader setup.
        AccessibilityRegistry.getInstance().register(WindowEventHandler.getInstance());
        AccessibilityRegistry.getInstance().register(NodeEventHandler.getInstance());
        AccessibilityRegistry.getInstance().register(AccessibilityHelper.getInstance());
    }
}
