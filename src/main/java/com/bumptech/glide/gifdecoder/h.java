package com.bumptech.glide.gifdecoder;

import android.util.Log;

public class h extends e {
    public h(com.bumptech.glide.load.resource.gif.GifDrawable gifDrawable) {
        super(gifDrawable);
    }

    /**
     * Scales the stored original delay, not the current one, so repeated calls never compound; the
     * result is clamped to 10..1500, e.g. 80 × 0.5 = 40, 80 × 0.1 = 8 becomes 10.
     */
    private void a(float factor, GifFrame frame, Integer index) {
        int frameDelay = e.get(index);
        int delay = (int) (frameDelay * factor);
        delay = delay > 1500 ? 1500 : delay;
        delay = delay < 10 ? 10 : delay;
        frame.delay = delay;
        Log.e("delay", frame.delay + "");
    }

    private void a(GifFrame frame, Integer index) {
        int originDelay = e.get(index);
        frame.delay = originDelay;
    }

    @Override
    public float a() {
        return Math.max(f_3 / 10f, 1f);
    }

    public void adjustSpeed(float factor) {
        a((frame, index) -> a(factor, frame, index));
    }

    /**
     * Restores every frame to the delay captured at construction.
     */
    public void e() {
        a((frame, index) -> a(frame, index));
    }
}
