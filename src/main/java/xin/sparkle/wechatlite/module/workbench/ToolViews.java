/*
 * Builds the plain tool screens: a vertical column of views and a large result text.
 */
package xin.sparkle.wechatlite.module.workbench;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The plain screens of the small tools: their views stacked in one column.
 */
public class ToolViews {

    /**
     * Views go in in argument order, so the first sits at the top; passing none gives an empty
     * column.
     */
    public static LinearLayout column(Context context, View... views) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        for (View view : views) {
            root.addView(view);
        }
        return root;
    }

    public static TextView resultText(Context context) {
        TextView text = new TextView(context);
        // Size 20 is in scaled pixels, the default unit of TextView.setTextSize(float).
        text.setTextSize(20);
        return text;
    }
}
