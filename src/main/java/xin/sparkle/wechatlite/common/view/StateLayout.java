/*
 * Switches between its own children, an empty message and a spinner by toggling child visibility.
 * The empty TextView and the ProgressBar are added on the first setState, after any XML children,
 * so they draw on top.
 */
package xin.sparkle.wechatlite.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import xin.sparkle.wechatlite.R;

/**
 * Shows its own children (state 0), an empty text (2) or a progress spinner (4).
 */
public class StateLayout extends FrameLayout {

    public static final int STATE_CONTENT = 0;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_LOADING = 4;

    private final TextView emptyView;
    private final ProgressBar loadingView;

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyView = new TextView(context);
        emptyView.setText(R.string.state_empty);
        emptyView.setGravity(Gravity.CENTER);
        loadingView = new ProgressBar(context);
    }

    public void setState(int state) {
        // emptyView has no parent only before the first call, so both views are added just once.
        if (emptyView.getParent() == null) {
            addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every other child counts as content. For example, state 2 shows only emptyView, and
            // a value other than the three constants hides every child.
            boolean shown = child == emptyView ? state == STATE_EMPTY
                    : child == loadingView ? state == STATE_LOADING : state == STATE_CONTENT;
            // GONE rather than INVISIBLE, so hidden children take no space.
            child.setVisibility(shown ? VISIBLE : GONE);
        }
    }
}
