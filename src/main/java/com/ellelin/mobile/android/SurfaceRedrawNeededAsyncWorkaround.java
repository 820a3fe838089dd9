package com.ellelin.mobile.android;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps the finish-drawing callback GLSurfaceView hands to surfaceRedrawNeededAsync, so the
 * window's redraw is finished at most once even when the callback is run again.
 */
public class SurfaceRedrawNeededAsyncWorkaround {
    public Runnable register(final Runnable finishDrawing) {
        final AtomicBoolean finished = new AtomicBoolean(false);
        return new Runnable() {
            @Override
            public void run() {
                if (finishDrawing != null && finished.compareAndSet(false, true)) {
                    finishDrawing.run();
                }
            }
        };
    }
}
