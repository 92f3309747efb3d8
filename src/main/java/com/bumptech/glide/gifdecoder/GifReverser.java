/*
 * Builds a reversed GIF at path and reports progress as a stream of frame counts. reverse() defers
 * the work until subscription, and startReverse() then picks one of two routes. When
 * noFrameLeftInPlace() holds, the shared header's frame list is reversed, writeRaw copies the raw
 * data, and the list is reversed back. Otherwise frames are decoded one by one through the
 * inherited decoder and passed to a GIF writer chosen by isMemoryTight().
 */
package com.bumptech.glide.gifdecoder;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;

import xin.sparkle.wechatlite.app.AppContext;
import xin.sparkle.wechatlite.storage.CacheFiles;
import xin.sparkle.wechatlite.module.workbench.gif.encoder.MemoryGifWriter;
import xin.sparkle.wechatlite.module.workbench.gif.encoder.ReduceGifWriter;

public class GifReverser extends GifFrameExtractor {
    public GifReverser(com.bumptech.glide.load.resource.gif.GifDrawable gifDrawable) {
        super(gifDrawable);
    }

    /**
     * name receives the same string as path from reverse(); only path is read.
     */
    private ObservableSource startReverse(String path, String name) {
        if (noFrameLeftInPlace()) {
            // no frame uses disposal method 1: reverse the frames and copy the raw data, then put the
            // frames back in order
            reverseFrames();
            // The second reverseFrames() runs only after the returned Observable completes or
            // errors, so header.frames stays reversed while writeRaw is being consumed.
            return writeRaw(path).doAfterTerminate(this::reverseFrames);
        } else {
            // An IOException thrown in encodeReversed reaches the subscriber as onError through
            // Observable.create.
            return Observable.create((ObservableOnSubscribe<Object>) emitter -> encodeReversed(path, emitter));
        }
    }

    private void encodeReversed(String path, ObservableEmitter<? super Integer> emitter) throws IOException {
        // When isMemoryTight() ReduceGifWriter is used, otherwise MemoryGifWriter.
        if (isMemoryTight()) {
            encodeWithReduceWriter(emitter, path);
        } else {
            encodeWithMemoryWriter(emitter, path);
        }
    }

    private void encodeWithReduceWriter(ObservableEmitter<? super Integer> emitter, String path) throws IOException {
        File cacheDir = CacheFiles.getDir();
        ReduceGifWriter writer = new ReduceGifWriter(cacheDir, path);
        writer.setMode(2);
        decoder.resetFrameIndex();

        // For index 0, findStartFrame(0) returns 0, so this amounts to one resetFrameIndex()
        // followed by one advance(); after it currentFrame() and advance() alternate once per
        // frame.
        seekTo(0);

        for (int i = 0; i < getFrameCount(); i++) {
            Bitmap image = currentFrame();
            // The delay is read before decoder.advance(), while the decoder still sits on the
            // frame just returned by currentFrame().
            writer.setDelay(decoder.getNextDelay());
            if (i == 0) {
                writer.addFirstFrame(image);
            } else {
                writer.addFrame(image);
            }
            decoder.advance();
            // Progress counts from 1 up to the frame count.
            emitter.onNext(i + 1);
        }
        // finish() runs before onComplete, so completion is signalled only once the writer has
        // finished; if finish throws, the subscriber gets onError instead.
        writer.finish();
        emitter.onComplete();
    }

    /**
     * Same steps as encodeWithReduceWriter, with MemoryGifWriter as the writer.
     */
    private void encodeWithMemoryWriter(ObservableEmitter<? super Integer> emitter, String path) throws IOException {
        File cacheDir = CacheFiles.getDir();
        MemoryGifWriter writer = new MemoryGifWriter(cacheDir, path);
        writer.setMode(2);
        decoder.resetFrameIndex();

        seekTo(0);

        for (int i = 0; i < getFrameCount(); i++) {
            Bitmap image = currentFrame();
            writer.setDelay(decoder.getNextDelay());
            if (i == 0) {
                writer.addFirstFrame(image);
            } else {
                writer.addFrame(image);
            }
            decoder.advance();
            emitter.onNext(i + 1);
        }
        writer.finish();
        emitter.onComplete();
    }

    /**
     * Swaps from both ends toward the middle up to header.frameCount: with 4 frames it swaps 0
     * with 3 and 1 with 2, and with 5 the middle frame 2 stays put. Calling it twice restores the
     * order, which startReverse relies on.
     */
    private GifReverser reverseFrames() {
        if (header == null || header.frames == null) {
            return this;
        }
        int i = 0, j = header.frameCount - 1;
        while (i < j) {
            GifFrame tmp = header.frames.get(i);
            header.frames.set(i, header.frames.get(j));
            header.frames.set(j, tmp);
            i++;
            j--;
        }
        return this;
    }

    /**
     * Estimates bytes as width*height per frame plus three bytes per global colour entry per
     * frame; for 200x100, 10 frames and 256 colours that is 200000 + 7680 = 207680. Memory counts
     * as tight when the system reports low memory, when the estimate exceeds half of availMem, or
     * when no ActivityManager is available.
     */
    private boolean isMemoryTight() {
        ActivityManager am = (ActivityManager) AppContext.get().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return true;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        int globalColorTableSize = header.gct != null ? header.gct.length : 0;
        long maxMemUsed = (long) header.width * header.height * header.getNumFrames() + (long) globalColorTableSize * header.getNumFrames() * 3;
        Log.e("mem", "max=" + maxMemUsed + ", avail=" + memoryInfo.availMem);
        return memoryInfo.lowMemory || maxMemUsed > memoryInfo.availMem * 0.5;
    }

    public Observable<Integer> reverse(String path) {
        return Observable.just(path).flatMap((Function<String, ObservableSource<? extends Integer>>) name -> startReverse(path, name));
    }
}
