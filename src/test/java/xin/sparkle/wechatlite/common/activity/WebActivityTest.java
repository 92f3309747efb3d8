/*
 * Starts WebActivity through its static start method from a plain activity and captures the intent
 * it launched. It then builds WebActivity from that intent and checks that the title reaches both
 * the window and the support action bar. It also checks that the first child of the content view
 * is a WebView that loaded the given URL.
 */
package xin.sparkle.wechatlite.common.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void showsTheTitleAndLoadsTheUrl() {
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        WebActivity.start(caller, "使用帮助", "http://127.0.0.1/guide.html");
        Intent intent = shadowOf(caller).getNextStartedActivity();

        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("使用帮助", web.getTitle().toString());
        assertEquals("使用帮助", web.getSupportActionBar().getTitle().toString());
        ViewGroup content = web.findViewById(android.R.id.content);
        // The WebView is expected to be the direct first child of the content frame.
        assertEquals("http://127.0.0.1/guide.html", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }
}
