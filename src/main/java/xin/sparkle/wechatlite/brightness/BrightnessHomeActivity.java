/*
 * Hosts the brightness library's HomeActivity inside an AppCompat activity, forwarding onCreate
 * and activity results to it.
 */
package xin.sparkle.wechatlite.brightness;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import xin.sparkle.brightness.library.ui.HomeActivity;

/**
 * 亮度遮罩首页：界面逻辑在亮度库的 HomeActivity 中
 */
public class BrightnessHomeActivity extends AppCompatActivity {
    private final HomeActivity delegate = new HomeActivity(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded after the base class has handled them, so the delegate receives
        // results for the requests it started.
        delegate.onActivityResult(requestCode, resultCode, data);
    }
}
