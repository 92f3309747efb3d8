package com.bumptech.glide.load.resource.gif;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Follows the frames of a GifDrawable's GifFrameLoader: while start() is in force, positions()
 * emits the loader's current frame index each time a frame is ready.
 */
public class GifFrameTracker implements GifFrameLoader.FrameCallback {
    private final GifFrameLoader loader;
    private final PublishSubject<Integer> positions = PublishSubject.create();
    // the loader refuses a callback that subscribes twice
    private boolean subscribed;

    public GifFrameTracker(Object frameLoader) {
        loader = (GifFrameLoader) frameLoader;
    }

    public void start() {
        if (!subscribed) {
            loader.subscribe(this);
            subscribed = true;
        }
    }

    public void stop() {
        if (subscribed) {
            loader.unsubscribe(this);
            subscribed = false;
        }
    }

    public Observable<Integer> positions() {
        return positions;
    }

    @Override
    public void onFrameReady() {
        positions.onNext(loader.getCurrentIndex());
    }
}
