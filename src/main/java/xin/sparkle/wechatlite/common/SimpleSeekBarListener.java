/*
 * Implements all three SeekBar callbacks as no-ops, so a subclass overrides only the one it needs.
 */
package xin.sparkle.wechatlite.common;

import android.widget.SeekBar;

/**
 * Empty listener; subclasses override only what they need.
 */
public class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
