package com.bumptech.glide.load.resource.gif;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Follows the frames of a GifDrawable's GifFrameLoader: while a() is in force, c() emits the
 * loader's current frame index each time a frame is ready.
 */
public class h implements GifFrameLoader.FrameCallback {
    private final GifFrameLoader loader;
    private final PublishSubject<Integer> positions = PublishSubject.create();
    // the loader refuses a callback that subscribes twice
    private boolean subscribed;

    public h(Object frameLoader) {
        loader = (GifFrameLoader) frameLoader;
    }

    public void a() {
        if (!subscribed) {
            loader.subscribe(this);
            subscribed = true;
        }
    }

    public void b() {
        if (subscribed) {
            loader.unsubscribe(this);
            subscribed = false;
        }
    }

    public Observable<Integer> c() {
        return positions;
    }

    @Override
    public void onFrameReady() {
        positions.onNext(loader.getCurrentIndex());
    }
}
