/*
 * Base for objects that run a screen's logic for an Activity; the lifecycle hooks are empty, so
 * subclasses override only what they need.
 */
package xin.sparkle.brightness.library.delegate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class BaseActivityDelegate {
    protected final Activity activity;

    public BaseActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns null when the id is not in the activity's layout; the cast to T is unchecked.
     */
    protected <T extends View> T findView(int id) {
        return activity.findViewById(id);
    }

    public void onStart() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }
}
