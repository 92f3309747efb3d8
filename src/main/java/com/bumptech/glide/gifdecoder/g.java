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

public class g extends f {
    public g(com.bumptech.glide.load.resource.gif.GifDrawable gifDrawable) {
        super(gifDrawable);
    }

    private ObservableSource a(String path, String name) {
        if (d()) {
            // no frame uses disposal method 1: reverse the frames and copy the raw data, then put the
            // frames back in order
            j();
            return a(path).doAfterTerminate(this::j);
        } else {
            return Observable.create((ObservableOnSubscribe<Object>) emitter -> a(path, emitter));
        }
    }

    private void a(String path, ObservableEmitter<? super Integer> emitter) throws IOException {
        // When k() reports tight memory ReduceGifWriter is used, otherwise MemoryGifWriter.
        if (k()) {
            a(emitter, path);
        } else {
            b(emitter, path);
        }
    }

    private void a(ObservableEmitter<? super Integer> emitter, String path) throws IOException {
        File cacheDir = CacheFiles.getDir();
        ReduceGifWriter writer = new ReduceGifWriter(cacheDir, path);
        writer.setMode(2);
        b_3.resetFrameIndex();

        // For index 0, b(0) returns 0, so this amounts to one f() followed by one b(); after it
        // i() and b() alternate once per frame.
        a(0);

        for (int i = 0; i < b(); i++) {
            Bitmap image = i();
            writer.setDelay(b_3.getNextDelay());
            if (i == 0) {
                writer.addFirstFrame(image);
            } else {
                writer.addFrame(image);
            }
            b_3.advance();
            // Progress counts from 1 up to b().
            emitter.onNext(i + 1);
        }
        writer.finish();
        emitter.onComplete();
    }

    private void b(ObservableEmitter<? super Integer> emitter, String path) throws IOException {
        File cacheDir = CacheFiles.getDir();
        MemoryGifWriter writer = new MemoryGifWriter(cacheDir, path);
        writer.setMode(2);
        b_3.resetFrameIndex();

        a(0);

        for (int i = 0; i < b(); i++) {
            Bitmap image = i();
            writer.setDelay(b_3.getNextDelay());
            if (i == 0) {
                writer.addFirstFrame(image);
            } else {
                writer.addFrame(image);
            }
            b_3.advance();
            emitter.onNext(i + 1);
        }
        writer.finish();
        emitter.onComplete();
    }

    private g j() {
        if (c == null || c.frames == null) {
            return this;
        }
        // Swaps from both ends in place; with 0 or 1 entries nothing moves.
        int i = 0, j = c.frameCount - 1;
        while (i < j) {
            GifFrame tmp = c.frames.get(i);
            c.frames.set(i, c.frames.get(j));
            c.frames.set(j, tmp);
            i++;
            j--;
        }
        return this;
    }

    private boolean k() {
        ActivityManager am = (ActivityManager) AppContext.get().getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager the low-memory writer is chosen.
        if (am == null) {
            return true;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        int globalColorTableSize = c.gct != null ? c.gct.length : 0;
        // Estimate: width × height per frame plus three bytes per global table entry per frame;
        // e.g. 400×300, 20 frames, 256 colors gives 2,400,000 + 15,360 = 2,415,360.
        long maxMemUsed = (long) c.width * c.height * c.getNumFrames() + (long) globalColorTableSize * c.getNumFrames() * 3;
        Log.e("mem", "max=" + maxMemUsed + ", avail=" + memoryInfo.availMem);
        // Tight when the system already reports low memory or the estimate exceeds half of
        // availMem.
        return memoryInfo.lowMemory || maxMemUsed > memoryInfo.availMem * 0.5;
    }

    public Observable<Integer> b(String path) {
        return Observable.just(path).flatMap((Function<String, ObservableSource<? extends Integer>>) name -> a(path, name));
    }
}
