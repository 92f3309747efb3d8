package xin.sparkle.wechatlite.module.workbench.floating;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.common.DragTouchListener;

public class FloatingWebView extends FrameLayout {

    WindowManager windowManager;

    EditText inputField;
    WebView webView;

    View closeButton,
            searchButton,
            dragHandle,
            modeButton,
            forwardButton,
            backButton,
            homeButton,
            contentArea;

    public FloatingWebView(@NonNull Context context) {
        this(context, null);
    }

    public FloatingWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Taken from the application context, the same service ExploreHelper adds this view with.
        // It is used only by enableFocus() and disableFocus() to push flag changes.
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        inflate(context, R.layout.layout_floating_webview_block, this);
        closeButton = findViewById(R.id.close);
        inputField = findViewById(R.id.input);
        searchButton = findViewById(R.id.search);
        webView = findViewById(R.id.web_view);
        dragHandle = findViewById(R.id.drag);
        modeButton = findViewById(R.id.mode);
        backButton = findViewById(R.id.back);
        forwardButton = findViewById(R.id.forward);
        homeButton = findViewById(R.id.web_home);
        contentArea = findViewById(R.id.content_area);
        // Settings and the WebViewClient must be in place before the first loadUrl, so the home
        // page already runs with them.
        setupWebView();
        webView.loadUrl("https://www.BAIDU.com");
        closeButton.setOnClickListener(FloatingWebView::close);
        // The window starts non-focusable, so the keyboard cannot reach the field until a tap here
        // switches the flags.
        inputField.setOnClickListener(this::enableFocus);
        // The drag listener receives the very params object the window was added with, along with
        // this view.
        dragHandle.setOnTouchListener(new DragTouchListener(context, ExploreHelper.getInstance().getLayoutParams(), this));
        searchButton.setOnClickListener(this::search);
        modeButton.setOnClickListener(this::toggleContent);
        backButton.setOnClickListener(this::goBack);
        forwardButton.setOnClickListener(this::goForward);
        homeButton.setOnClickListener(this::loadHome);
    }

    private void loadHome(View view) {
        webView.loadUrl("https://www.BAIDU.com");
    }

    private void goForward(View view) {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    private void setupWebView() {
        webView.setHorizontalScrollBarEnabled(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);

        // remove the script interfaces that older system WebViews expose by default
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        // Each remove call simply does nothing if no interface of that name is present.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // File URLs cannot be loaded, and loaded pages cannot read local files.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // Returning true after loadUrl keeps every link navigation inside this WebView instead of
        // passing the URL to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
    }

    private void goBack(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    /**
     * Visibility is flipped first and then read back. Hiding the content drops focus so typing and
     * touches go to the app behind; showing it takes focus back.
     */
    private void toggleContent(View view) {
        contentArea.setVisibility(contentArea.getVisibility() == VISIBLE ? GONE : VISIBLE);
        if (contentArea.getVisibility() == GONE) {
            disableFocus();
        } else {
            enableFocus();
        }
    }

    /**
     * Blank or whitespace-only input is ignored. For example, "cats and dogs" is encoded by
     * Uri.encode to "cats%20and%20dogs" and appended as the wd query value. A successful search
     * also reveals the content area and the mode button.
     */
    private void search(View view) {
        if (inputField.getText() != null
                && !TextUtils.isEmpty(inputField.getText().toString().trim())) {
            String input = inputField.getText().toString().trim();
            contentArea.setVisibility(VISIBLE);
            final String url;
            if (input.startsWith("http://") || input.startsWith("https://")) {
                url = input;
            } else {
                url = String.format("https://www.BAIDU.com/s?wd=%s", Uri.encode(input));
            }
            webView.loadUrl(url);
            modeButton.setVisibility(VISIBLE);
        }
    }

    private void enableFocus(View view) {
        enableFocus();
    }

    /**
     * Static because it touches only the singleton, which removes this whole view from the window.
     */
    private static void close(View view) {
        ExploreHelper.getInstance().hide();
    }

    void disableFocus() {
        // Overwrites the whole flags field instead of setting or clearing single bits, then
        // reapplies the shared params to this window. The cursor is hidden to match.
        ExploreHelper.getInstance().getLayoutParams().flags = 40;
        windowManager.updateViewLayout(this, ExploreHelper.getInstance().getLayoutParams());
        inputField.setCursorVisible(false);
    }

    void enableFocus() {
        // Like disableFocus(), this overwrites the whole flags field, here with a different value,
        // and reapplies the params. The cursor is shown again.
        ExploreHelper.getInstance().getLayoutParams().flags = 32;
        windowManager.updateViewLayout(this, ExploreHelper.getInstance().getLayoutParams());
        inputField.setCursorVisible(true);
    }
}
