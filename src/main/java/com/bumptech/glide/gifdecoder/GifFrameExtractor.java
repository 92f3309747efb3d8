package com.bumptech.glide.gifdecoder;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;

import io.reactivex.Observable;

public class GifFrameExtractor extends GifDecoderState {
    public GifFrameExtractor(com.bumptech.glide.load.resource.gif.GifDrawable gifDrawable) {
        super(gifDrawable);
    }

    /**
     * Called by decodeAll() for indexes in ascending order; resetFrameIndex() runs only at index 0,
     * once per subscription, before the first advance().
     */
    private Pair decodeNext(Integer index) {
        if (index == 0) decoder.resetFrameIndex();
        decoder.advance();
        return Pair.create(decoder.getNextFrame(), index);
    }

    /**
     * With 10 frames, current index 4 and index 7: if entry 5 is the nearest with disposal 2 or 3
     * the result is 5, else 4. An index above the count gives the last; one equal to it skips the
     * loop and returns the floor.
     */
    private int findStartFrame(int index) {
        if (index > getFrameCount()) {
            return getFrameCount() - 1;
        }
        int initial = getCurrentIndex();
        int fromIndex = index < initial ? 0 : initial;
        fromIndex = fromIndex < 0 ? 0 : fromIndex;
        // walk back to the nearest frame with disposal method 2 or 3
        while (index >= fromIndex && index < getFrameCount()) {
            int disposal = header.frames.get(index).dispose;
            if (disposal == 2 || disposal == 3) {
                return index;
            }
            index--;
        }
        return fromIndex;
    }

    public void seekTo(int index) {
        int fromIndex = findStartFrame(index);
        Log.e("fromIndex", fromIndex + ", to " + index);
        decoder.resetFrameIndex();
        // Calls advance() fromIndex + 1 times; the second loop then alternates getNextFrame() and
        // advance() up to index, omitting advance() after the last entry.
        for (int i = -1; i < fromIndex && i < getFrameCount(); i++) {
            decoder.advance();
        }
        for (int i = fromIndex; i < getFrameCount() && i < index; i++) {
            decoder.getNextFrame();
            if (i != getFrameCount() - 1) {
                decoder.advance();
            }
        }
    }

    public Observable<Pair<Bitmap, Integer>> decodeAll() {
        return Observable.range(0, getFrameCount()).map(index -> decodeNext(index));
    }

    public void play() {
        if (!drawable.isRunning()) {
            drawable.start();
        }
        frameTracker.start();
    }

    public void pause() {
        if (drawable.isRunning()) {
            drawable.stop();
        }
        frameTracker.stop();
    }

    public Observable<Integer> positions() {
        return frameTracker.positions().doFinally(this::pause);
    }

    public Bitmap currentFrame() {
        return decoder.getNextFrame();
    }
}
