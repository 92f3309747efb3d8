package com.bumptech.glide.b;

import android.util.Log;

public class h extends e {
    public h(com.bumptech.glide.load.resource.d.c gifDrawable) {
        super(gifDrawable);
    }

    /**
     * Scales the stored original delay, not the current one, so repeated calls never compound; the
     * result is clamped to 10..1500, e.g. 80 × 0.5 = 40, 80 × 0.1 = 8 becomes 10.
     */
    private void a(float factor, b frame, Integer index) {
        int frameDelay = e.get(index);
        int delay = (int) (frameDelay * factor);
        delay = delay > 1500 ? 1500 : delay;
        delay = delay < 10 ? 10 : delay;
        frame.i = delay;
        Log.e("delay", frame.i + "");
    }

    private void a(b frame, Integer index) {
        int originDelay = e.get(index);
        frame.i = originDelay;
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
