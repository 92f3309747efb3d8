/*
 * Entry screen for the GIF tools. Its view handlers open PictureGridActivity with type code 1
 * (reverse), 3 (adjust speed) or 2 (extract frames), then close this screen. start() maps the same
 * codes to ReverseActivity, ExtractFrameActivity and AdjustSpeedActivity.
 */
package xin.sparkle.wechatlite.module.workbench.gif;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.common.activity.PictureGridActivity;

public class GifHomeActivity extends AppCompatActivity {

    /**
     * @param type 1 反转 2 提取帧 3 调整速度
     */
    public static void start(@NonNull final Activity activity,
                             final int type,
                             @NonNull final String path) {
        // There is no default case, so any code other than 1, 2 or 3 launches nothing.
        switch (type) {
            case 1:
                ReverseActivity.start(activity, path);
                break;
            case 2:
                ExtractFrameActivity.start(activity, path);
                break;
            case 3:
                AdjustSpeedActivity.start(activity, path);
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_home);
    }

    public void reverse(final View view) {
        // Code 1 is the same one start() sends to ReverseActivity.
        PictureGridActivity.start(this, 1);
        finish();
    }

    public void adjustSpeed(final View view) {
        PictureGridActivity.start(this, 3);
        finish();
    }

    public void extract(final View view) {
        PictureGridActivity.start(this, 2);
        finish();
    }
}
