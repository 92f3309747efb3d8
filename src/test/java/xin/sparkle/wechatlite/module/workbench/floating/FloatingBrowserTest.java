/*
 * Drives the floating browser panel from ExploreHelper.show() to close: it types into the panel's
 * input, clicks its buttons and checks what the WebView shadow recorded. The shadow keeps no
 * history by itself, so each page is pushed into it before back and forward are clicked.
 */
package xin.sparkle.wechatlite.module.workbench.floating;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xin.sparkle.wechatlite.R;

/** Job 5: the floating browser window. */
@RunWith(RobolectricTestRunner.class)
public class FloatingBrowserTest {

    @Test
    public void browsesSearchesCollapsesAndCloses() {
        ExploreHelper helper = ExploreHelper.getInstance();
        helper.show();
        View panel = helper.floatingView;
        WebView web = panel.findViewById(R.id.web_view);
        String home = "https://www.BAIDU.com";
        // show() loads the home page straight away, before any input is typed.
        assertEquals(home, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(home);

        ((EditText) panel.findViewById(R.id.input)).setText("  ");
        // Blank input loads nothing new, so the last loaded URL is still the home page.
        panel.findViewById(R.id.search).performClick();
        assertEquals(home, shadowOf(web).getLastLoadedUrl());
        ((EditText) panel.findViewById(R.id.input)).setText(" 猫 咪 ");
        panel.findViewById(R.id.search).performClick();
        // The spaces around the input are trimmed and the inner one is kept, encoded as %20 rather
        // than +.
        String search = "https://www.BAIDU.com/s?wd=%E7%8C%AB%20%E5%92%AA";
        assertEquals(search, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(search);
        ((EditText) panel.findViewById(R.id.input)).setText("https://example.org/a");
        // Input that is already a URL is loaded as it is instead of being searched.
        panel.findViewById(R.id.search).performClick();
        assertEquals("https://example.org/a", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("https://example.org/a");

        panel.findViewById(R.id.back).performClick();
        assertEquals(search, web.getUrl());
        panel.findViewById(R.id.forward).performClick();
        assertEquals("https://example.org/a", web.getUrl());
        panel.findViewById(R.id.web_home).performClick();
        assertEquals(home, shadowOf(web).getLastLoadedUrl());

        View content = panel.findViewById(R.id.content_area);
        panel.findViewById(R.id.mode).performClick();
        assertEquals(View.GONE, content.getVisibility());
        // Collapsing hides the content area and gives the window a different flags value;
        // expanding brings back 32.
        assertEquals(40, helper.getLayoutParams().flags);
        panel.findViewById(R.id.mode).performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(32, helper.getLayoutParams().flags);

        panel.findViewById(R.id.close).performClick();
        // Closing detaches the panel and clears the helper's reference to it.
        assertFalse(panel.isAttachedToWindow());
        assertNull(helper.floatingView);
    }
}
