/*
 * Changes playback speed by rewriting each frame's delay from originalDelays, so a later
 * adjustSpeed scales the stored values rather than the current ones, and resetSpeed puts them
 * back.
 */
package com.bumptech.glide.gifdecoder;

import android.util.Log;

public class GifSpeedAdjuster extends GifDecoderState {
    public GifSpeedAdjuster(com.bumptech.glide.load.resource.gif.GifDrawable gifDrawable) {
        super(gifDrawable);
    }

    /**
     * Scales and truncates, then clamps to 10..1500: an original of 100 with factor 0.05 gives 5,
     * which is raised to 10, and factor 20 gives 2000, which is cut to 1500.
     */
    private void scaleDelay(float factor, GifFrame frame, Integer index) {
        int frameDelay = originalDelays.get(index);
        int delay = (int) (frameDelay * factor);
        delay = delay > 1500 ? 1500 : delay;
        delay = delay < 10 ? 10 : delay;
        frame.delay = delay;
        Log.e("delay", frame.delay + "");
    }

    private void restoreDelay(GifFrame frame, Integer index) {
        int originDelay = originalDelays.get(index);
        frame.delay = originDelay;
    }

    public void adjustSpeed(float factor) {
        forEachFrame((frame, index) -> scaleDelay(factor, frame, index));
    }

    public void resetSpeed() {
        forEachFrame((frame, index) -> restoreDelay(frame, index));
    }
}
