package xin.sparkle.wechatlite.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handlers registered by AccessibilityInit; the accessibility service passes every event here and
 * each handler gets it, in the order of registration, with the service that received it.
 */
public class AccessibilityRegistry {
    public interface EventHandler {
        void onAccessibilityEvent(AccessibilityService service, AccessibilityEvent event);
    }

    private static final AccessibilityRegistry instance = new AccessibilityRegistry();
    private final CopyOnWriteArrayList<EventHandler> handlers = new CopyOnWriteArrayList<>();

    public static AccessibilityRegistry getInstance() {
        return instance;
    }

    public void register(EventHandler handler) {
        handlers.addIfAbsent(handler);
    }

    public void dispatch(AccessibilityService service, AccessibilityEvent event) {
        for (EventHandler handler : handlers) {
            handler.onAccessibilityEvent(service, event);
        }
    }
}
