/*
 * Measures all children, then walks them left to right, starting a new row when the next child
 * would cross the right padding. Measuring and layout both go through place, measuring only to sum
 * the row heights and layout also to position children, so both passes agree on the rows.
 */
package xin.sparkle.wechatlite.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps them into a new row when the width runs out.
 */
public class FlexboxLayout extends ViewGroup {

    public FlexboxLayout(Context context) {
        this(context, null);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit every child fits on one row, and MAX_VALUE marks that case.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int height = place(maxWidth, false);
        // In the unbounded case the layout asks for a width of 0 rather than the width of its
        // widest row.
        setMeasuredDimension(resolveSize(maxWidth == Integer.MAX_VALUE ? 0 : maxWidth, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are rebuilt against the final width, which may differ from the width given at
        // measure time.
        place(r - l, true);
    }

    /**
     * Walks the rows within maxWidth, laying the children out when layout is set; returns the
     * total height.
     */
    private int place(int maxWidth, boolean layout) {
        int left = getPaddingLeft(), top = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The left check keeps a child wider than the row from opening an empty row; such a
            // child sits alone at the row start. For example, with no padding, a width of 100 and
            // children 60 and 50 wide, 60 + 50 > 100, so the second child moves to left 0 one row
            // lower.
            if (left + w > maxWidth - getPaddingRight() && left > getPaddingLeft()) {
                left = getPaddingLeft();
                top += rowHeight;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(left, top, left + w, top + h);
            }
            left += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Only padding and measured sizes count toward the height; child margins are not read.
        return top + rowHeight + getPaddingBottom();
    }
}
