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
class GifDecoderState {
    final List<Integer> originalDelays = new ArrayList<>();
    final com.bumptech.glide.load.resource.gif.GifDrawable drawable;
    final com.bumptech.glide.load.resource.gif.GifFrameTracker frameTracker;
    final GifDecoder decoder;
    final GifHeader header;
    final ByteBuffer rawData;
    int minDelay;
    int maxDelay;

    GifDecoderState(com.bumptech.glide.load.resource.gif.GifDrawable gifDrawable) {
        drawable = gifDrawable;
        // the decoder state of the drawable is read by reflection
        Object state = Reflector.on(gifDrawable).field("state").field("frameLoader").get();
        frameTracker = new com.bumptech.glide.load.resource.gif.GifFrameTracker(state);
        decoder = (GifDecoder) Reflector.on(state).field("gifDecoder").get();
        header = (GifHeader) Reflector.on(decoder).field("header").get();
        rawData = (ByteBuffer) Reflector.on(decoder).field("rawData").get();

        // With a null header the delay list stays empty and maxDelay stays 0. Entry i of
        // originalDelays is the original delay of frame i, which GifSpeedAdjuster reads when
        // rescaling or restoring delays.
        for (int i = 0; header != null && i < header.getNumFrames(); i++) {
            int delay = header.frames.get(i).delay;
            originalDelays.add(delay);
            maxDelay = Math.max(delay, maxDelay);
            minDelay = i == 0 ? delay : Math.min(delay, minDelay);
        }
    }

    private void writeRaw(String path, ObservableEmitter<? super Integer> emitter) throws IOException {
        File file = new File(path);
        FileOutputStream stream = new FileOutputStream(file);
        // A read-only view has its own position, so the encoder's seeks never move the decoder's
        // rawData buffer.
        GifRawWriter.Encoder encoder = new GifRawWriter.Encoder(stream, header, rawData.asReadOnlyBuffer());
        // The encoder ends with the trailer write, which closes the stream in a finally block.
        encoder.write(emitter::onNext);
        emitter.onComplete();
    }

    /**
     * Largest delay divided by 10, at least 1; e.g. 250 gives 25.0 and 5 gives 1.0.
     */
    public float maxDelayInHundredths() {
        return Math.max(maxDelay / 10f, 1f);
    }

    public Observable<Integer> writeRaw(String path) {
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> writeRaw(path, emitter));
    }

    void forEachFrame(IndexedCallback<GifFrame, Integer> consumer) {
        if (header == null || header.frames == null) return;
        for (int i = 0; i < header.getNumFrames(); i++) {
            consumer.call(header.frames.get(i), i);
        }
    }

    public int getFrameCount() {
        return header != null ? header.frameCount : 0;
    }

    public int getCurrentIndex() {
        return decoder != null ? decoder.getCurrentFrameIndex() : 0;
    }

    /**
     * True only when the header and its list exist and no entry has value 1 in dispose, the field the
     * encoder writes as disposal method.
     */
    boolean noFrameLeftInPlace() {
        if (header == null || header.frames == null) {
            return false;
        }
        for (int i = 0; i < header.getNumFrames(); i++) {
            if (header.frames.get(i).dispose == 1) {
                return false;
            }
        }
        return true;
    }
}
