/*
 * Shows a protractor. A view draws degree ticks around a circle and one pointer, and a touch sets
 * the pointer's angle. The view then pushes that angle into the activity's result text through
 * showAngle. Angles run counter-clockwise from the right-hand side, so screen y is flipped both in
 * drawing and in touch handling.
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

import xin.sparkle.wechatlite.module.workbench.ToolViews;

/**
 * 量角器：圆周上的度数刻度，拖动指针显示它的角度
 */
public class CycleRulerActivity extends AppCompatActivity {

    TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultText = ToolViews.resultText(this);
        // Sets the label to 0° before any touch, matching the pointer's starting angle.
        showAngle(0);
        setContentView(ToolViews.column(this, resultText, new ProtractorView(this)));
    }

    void showAngle(int degrees) {
        resultText.setText("角度：" + degrees + "°");
    }

    static class ProtractorView extends View {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int angle;

        ProtractorView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            // The circle takes 80% of the smaller half-size, leaving room for the labels placed at
            // 1.1 × radius.
            float radius = Math.min(cx, cy) * 0.8f;
            for (int d = 0; d < 360; d++) {
                // Tick length scales with the radius: a tenth of it every 10°, 7% every 5°,
                // otherwise 4%.
                float length = radius * (d % 10 == 0 ? 0.1f : d % 5 == 0 ? 0.07f : 0.04f);
                double r = Math.toRadians(d);
                // Sine is negated because screen y grows downward, so 90° points up.
                float cos = (float) Math.cos(r), sin = (float) -Math.sin(r);
                canvas.drawLine(cx + cos * radius, cy + sin * radius, cx + cos * (radius - length), cy + sin * (radius - length), paint);
                if (d % 30 == 0) {
                    // Labels every 30°, shifted left by half the text size so each number sits
                    // near its tick.
                    canvas.drawText(String.valueOf(d), cx + cos * radius * 1.1f - paint.getTextSize() / 2, cy + sin * radius * 1.1f, paint);
                }
            }
            double r = Math.toRadians(angle);
            canvas.drawLine(cx, cy, cx + (float) Math.cos(r) * radius, cy - (float) Math.sin(r) * radius, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            double degrees = Math.toDegrees(Math.atan2(getHeight() / 2f - event.getY(), event.getX() - getWidth() / 2f));
            // atan2 gives −180..180; adding 360 and taking the remainder maps it to 0..359, so −90
            // (straight below the centre) becomes 270 and 359.6 rounds to 720, giving 0. The
            // context must be this activity, or the cast below throws.
            angle = (int) Math.round(degrees + 360) % 360;
            ((CycleRulerActivity) getContext()).showAngle(angle);
            invalidate();
            return true;
        }
    }
}
