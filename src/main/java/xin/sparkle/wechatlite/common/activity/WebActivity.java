/*
 * Fills the screen with a WebView, titled and loaded from the "title" and "url" extras that
 * start() writes into the launching Intent.
 */
package xin.sparkle.wechatlite.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page under the given title.
 */
public class WebActivity extends SupportBackActivity {

    public static void start(Context context, CharSequence title, String url) {
        // These extra keys must match the ones onCreate reads back.
        Intent intent = new Intent(context, WebActivity.class).putExtra("title", title).putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // With a WebViewClient set, links the user follows open inside this WebView rather than
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        setTitle(getIntent().getCharSequenceExtra("title"));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
