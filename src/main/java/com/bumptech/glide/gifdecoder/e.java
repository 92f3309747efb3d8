package com.bumptech.glide.gifdecoder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import xin.sparkle.wechatlite.common.IndexedCallback;
import xin.sparkle.wechatlite.common.Reflector;

/**
 * Snapshot of a GIF drawable's decoder state, read by reflection; renaming the fields "state",
 * "frameLoader", "gifDecoder", "header" or "rawData" breaks construction.
 */
class e {
    final List<Integer> e = new ArrayList<>();
    final com.bumptech.glide.load.resource.gif.GifDrawable h;
    final com.bumptech.glide.load.resource.gif.GifFrameTracker a_3;
    final GifDecoder b_3;
    final GifHeader c;
    final ByteBuffer d;
    int g;
    int f_3;

    e(com.bumptech.glide.load.resource.gif.GifDrawable gifDrawable) {
        h = gifDrawable;
        // the decoder state of the drawable is read by reflection
        Object state = Reflector.on(gifDrawable).field("state").field("frameLoader").get();
        a_3 = new com.bumptech.glide.load.resource.gif.GifFrameTracker(state);
        b_3 = (GifDecoder) Reflector.on(state).field("gifDecoder").get();
        c = (GifHeader) Reflector.on(b_3).field("header").get();
        d = (ByteBuffer) Reflector.on(b_3).field("rawData").get();

        // With a null header the delay list stays empty and f_3 stays 0. Entry i of e is the
        // original delay of frame i, which h reads when rescaling or restoring delays.
        for (int i = 0; c != null && i < c.getNumFrames(); i++) {
            int delay = c.frames.get(i).delay;
            e.add(delay);
            f_3 = Math.max(delay, f_3);
            g = i == 0 ? delay : Math.min(delay, g);
        }
    }

    private void a(String path, ObservableEmitter<? super Integer> emitter) throws IOException {
        File file = new File(path);
        FileOutputStream stream = new FileOutputStream(file);
        // A read-only view has its own position, so the encoder's seeks never move the decoder's
        // rawData buffer.
        GifRawWriter.Encoder encoder = new GifRawWriter.Encoder(stream, c, d.asReadOnlyBuffer());
        // The encoder ends with the trailer write, which closes the stream in a finally block.
        encoder.write(emitter::onNext);
        emitter.onComplete();
    }

    /**
     * Largest delay divided by 10, at least 1; e.g. 250 gives 25.0 and 5 gives 1.0.
     */
    public float a() {
        return Math.max(f_3 / 10f, 1f);
    }

    public Observable<Integer> a(String path) {
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> a(path, emitter));
    }

    void a(IndexedCallback<GifFrame, Integer> consumer) {
        if (c == null || c.frames == null) return;
        for (int i = 0; i < c.getNumFrames(); i++) {
            consumer.call(c.frames.get(i), i);
        }
    }

    public int b() {
        return c != null ? c.frameCount : 0;
    }

    public int c() {
        return b_3 != null ? b_3.getCurrentFrameIndex() : 0;
    }

    /**
     * True only when the header and its list exist and no entry has value 1 in dispose, the field the
     * encoder writes as disposal method.
     */
    boolean d() {
        if (c == null || c.frames == null) {
            return false;
        }
        for (int i = 0; i < c.getNumFrames(); i++) {
            if (c.frames.get(i).dispose == 1) {
                return false;
            }
        }
        return true;
    }
}
