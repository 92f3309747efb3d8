/*
 * Edits the overlay color with four ARGB seek bars. It keeps the cached channel values, the bars,
 * the labels, the preview tint and the hex text in step. It starts from the color saved in
 * preferences. Every change goes through setColor, which refreshes the views, pushes the color to
 * the overlay and saves it. The add button passes the current color to the callback supplied by
 * the owner.
 */
package xin.sparkle.brightness.library.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

import xin.sparkle.brightness.library.ResourceIds.ViewIds;
import xin.sparkle.brightness.library.delegate.BrightnessActivityDelegate;
import xin.sparkle.brightness.library.settings.Callback;
import xin.sparkle.brightness.library.settings.PrefKeys;

/**
 * 该类用于处理 ColorPickerPanel 部分的交互
 */
class ColorPickerPanel extends BrightnessActivityDelegate implements SeekBar.OnSeekBarChangeListener {
    // 四个 SeekBar 和对应的值，在 onProgressChanged 时同步更新
    int alphaValue, redValue, greenValue, blueValue;

    TextView sysBrightnessTitle;
    SeekBar sysBrightnessBar;

    SeekBar alphaBar;
    TextView alphaTitle;

    SeekBar redBar;
    TextView redTitle;

    SeekBar greenBar;
    TextView greenTitle;

    SeekBar blueBar;
    TextView blueTitle;

    ImageView previewView;
    TextView resultText;
    Button addQuickSettingButton;

    ColorPickerPanel(Activity activity, final Callback<Integer> callback) {
        super(activity);

        // Defaults to 0, which is fully transparent, so the overlay shows nothing until a color is
        // chosen.
        int storedColor = preferences.getInt(PrefKeys.colorKey, 0);

        sysBrightnessTitle = (TextView) findView(ViewIds.sys_brightness_title);
        sysBrightnessBar = (SeekBar) findView(ViewIds.sys_brightness_bar);

        alphaBar = (SeekBar) findView(ViewIds.alpha_bar);
        alphaTitle = (TextView) findView(ViewIds.alpha_title);
        redBar = (SeekBar) findView(ViewIds.red_bar);
        redTitle = (TextView) findView(ViewIds.red_title);
        greenBar = (SeekBar) findView(ViewIds.green_bar);
        greenTitle = (TextView) findView(ViewIds.green_title);
        blueBar = (SeekBar) findView(ViewIds.blue_bar);
        blueTitle = (TextView) findView(ViewIds.blue_title);
        // All four bars share this listener, and onProgressChanged tells them apart by view id.
        for (SeekBar bar : Arrays.asList(alphaBar, redBar, greenBar, blueBar)) {
            bar.setOnSeekBarChangeListener(this);
        }

        previewView = (ImageView) findView(ViewIds.preview);
        resultText = (TextView) findView(ViewIds.result);
        addQuickSettingButton = (Button) findView(ViewIds.add_quick_setting);
        addQuickSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from the cached channel fields, which always hold the values shown on the
                // bars.
                Integer color = Color.argb(alphaValue, redValue, greenValue, blueValue);
                callback.accept(color);
            }
        });
        // Runs last because setColor touches every view bound above.
        setColor(storedColor);
    }

    /**
     * Each setProgress can re-enter onProgressChanged and so setColor. Each channel field is
     * assigned before its bar moves, so the nested call finds its bar already at that value and
     * goes no deeper. The outer call then carries on with the remaining channels.
     */
    private void updateViews(int color) {
        alphaBar.setProgress(alphaValue = Color.alpha(color));
        alphaTitle.setText(String.format("透明值： %s", alphaValue));

        redBar.setProgress(redValue = Color.red(color));
        redTitle.setText(String.format("红色： %s", redValue));

        greenBar.setProgress(greenValue = Color.green(color));
        greenTitle.setText(String.format("绿色： %s", greenValue));

        blueBar.setProgress(blueValue = Color.blue(color));
        blueTitle.setText(String.format("蓝色： %s", blueValue));

        int shownColor = Color.argb(alphaValue, redValue, greenValue, blueValue);
        // Example: opaque red 0xFFFF0000 shows as "#ffff0000". toHexString drops leading zeros, so
        // an alpha of 0x0A leaves only seven digits.
        resultText.setText(String.format("#%s", Integer.toHexString(shownColor)));
        previewView.setBackgroundTintList(ColorStateList.valueOf(shownColor));
    }

    private void applyColor(int color) {
        // 显示到 Overlay 层
        overlay.setColor(color);
    }

    private void saveColor(int color) {
        preferences.edit().putInt(PrefKeys.colorKey, color).apply();
    }

    /**
     * Single entry point for slider edits and quick-color picks: it updates the views, then the
     * overlay, then the saved preference.
     */
    void setColor(int color) {
        updateViews(color);
        applyColor(color);
        saveColor(color);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A bar with any other id leaves every channel unchanged but still reapplies the current
        // color.
        int seekBarId = seekBar.getId();
        if (seekBarId == ViewIds.alpha_bar) {
            this.alphaValue = progress;
        } else if (seekBarId == ViewIds.red_bar) {
            this.redValue = progress;
        } else if (seekBarId == ViewIds.green_bar) {
            this.greenValue = progress;
        } else if (seekBarId == ViewIds.blue_bar) {
            this.blueValue = progress;
        }
        setColor(Color.argb(this.alphaValue, this.redValue, this.greenValue, this.blueValue));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
