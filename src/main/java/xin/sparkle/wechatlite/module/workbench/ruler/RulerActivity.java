/*
 * Shows a ruler down the left edge whose millimetre ticks are spaced by the display's reported
 * vertical dpi. A touch draws a mark line across the view. The view then reports the distance from
 * the top to the activity's text through showLength.
 */
package xin.sparkle.wechatlite.module.workbench.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import xin.sparkle.wechatlite.module.workbench.ToolViews;

/**
 * 直尺：毫米与厘米刻度按屏幕的真实密度绘制，点按处显示量得的长度
 */
public class RulerActivity extends AppCompatActivity {

    TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultText = ToolViews.resultText(this);
        resultText.setText("点按刻度测量长度");
        setContentView(ToolViews.column(this, resultText, new RulerView(this)));
    }

    void showLength(float mm) {
        // For example, 123.4 mm shows as "123.4 毫米 = 12.34 厘米".
        resultText.setText(String.format(Locale.CHINA, "%.1f 毫米 = %.2f 厘米", mm, mm / 10));
    }

    static class RulerView extends View {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final float pxPerMm;
        /**
         * Negative means nothing has been touched yet, so onDraw draws no mark.
         */
        float markY = -1;

        RulerView(Context context) {
            super(context);
            // There are 25.4 mm per inch, so a ydpi of 254 gives 10 px per millimetre.
            pxPerMm = getResources().getDisplayMetrics().ydpi / 25.4f;
            paint.setColor(Color.BLACK);
            paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws one tick per millimetre until the next would pass the bottom edge.
            for (int mm = 0; mm * pxPerMm <= getHeight(); mm++) {
                float y = mm * pxPerMm;
                // Lengths are in millimetres: 6 each centimetre, 4.5 each half centimetre, 3
                // otherwise; the label sits at 7 mm and shows the centimetre count.
                float length = mm % 10 == 0 ? 6 : mm % 5 == 0 ? 4.5f : 3;
                canvas.drawLine(0, y, length * pxPerMm, y, paint);
                if (mm % 10 == 0) {
                    canvas.drawText(String.valueOf(mm / 10), 7 * pxPerMm, y + paint.getTextSize() / 2, paint);
                }
            }
            if (markY >= 0) {
                canvas.drawLine(0, markY, getWidth(), markY, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches above the view are clamped to 0; the context must be this activity, or the
            // cast below throws.
            markY = Math.max(0, event.getY());
            ((RulerActivity) getContext()).showLength(markY / pxPerMm);
            invalidate();
            return true;
        }
    }
}
