package com.bumptech.glide.gifdecoder;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;

import io.reactivex.Observable;

public class f extends e {
    public f(com.bumptech.glide.load.resource.gif.GifDrawable gifDrawable) {
        super(gifDrawable);
    }

    /**
     * Called by e() for indexes in ascending order; f() runs only at index 0, once per
     * subscription, before the first b().
     */
    private Pair a(Integer index) {
        if (index == 0) b_3.resetFrameIndex();
        b_3.advance();
        return Pair.create(b_3.getNextFrame(), index);
    }

    /**
     * Example with b() = 10, c() = 4, index 7: if entry 5 is the nearest with disposal 2 or 3 the
     * result is 5, otherwise 4. An index above b() gives b() - 1; an index equal to b() skips the
     * loop and returns the floor.
     */
    private int b(int index) {
        if (index > b()) {
            return b() - 1;
        }
        int initial = c();
        int fromIndex = index < initial ? 0 : initial;
        fromIndex = fromIndex < 0 ? 0 : fromIndex;
        // walk back to the nearest frame with disposal method 2 or 3
        while (index >= fromIndex && index < b()) {
            int disposal = c.frames.get(index).dispose;
            if (disposal == 2 || disposal == 3) {
                return index;
            }
            index--;
        }
        return fromIndex;
    }

    public void a(int index) {
        int fromIndex = b(index);
        Log.e("fromIndex", fromIndex + ", to " + index);
        b_3.resetFrameIndex();
        // Calls b() fromIndex + 1 times; the second loop then alternates h() and b() up to index,
        // omitting b() after the last entry.
        for (int i = -1; i < fromIndex && i < b(); i++) {
            b_3.advance();
        }
        for (int i = fromIndex; i < b() && i < index; i++) {
            b_3.getNextFrame();
            if (i != b() - 1) {
                b_3.advance();
            }
        }
    }

    public Observable<Pair<Bitmap, Integer>> e() {
        return Observable.range(0, b()).map(index -> a(index));
    }

    public void f() {
        if (!h.isRunning()) {
            h.start();
        }
        a_3.start();
    }

    public void g() {
        if (h.isRunning()) {
            h.stop();
        }
        a_3.stop();
    }

    public Observable<Integer> h() {
        return a_3.positions().doFinally(this::g);
    }

    public Bitmap i() {
        return b_3.getNextFrame();
    }
}
