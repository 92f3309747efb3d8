package xin.sparkle.wechatlite.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import xin.sparkle.wechatlite.init.tasks.AccessibilityInit;

/**
 * Test helper: a bare service that passes its events to the registry, as the app's service does,
 * after AccessibilityInit has registered the handlers.
 */
public class TestAccessibilityService extends AccessibilityService {
    public static TestAccessibilityService connect() {
        new AccessibilityInit().asyncInit(RuntimeEnvironment.getApplication());
        return Robolectric.setupService(TestAccessibilityService.class);
    }

    public static AccessibilityEvent event(int type, String packageName, CharSequence... texts) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(packageName);
        Collections.addAll(event.getText(), texts);
        return event;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityRegistry.getInstance().dispatch(this, event);
    }

    @Override
    public void onInterrupt() {
    }
}
