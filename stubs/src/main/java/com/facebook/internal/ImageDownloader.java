// Stand-in for the Facebook SDK's image loading (see com.facebook.FacebookSdk): reads the picture
// through the ContentResolver (file, content and resource URIs) on a worker thread and answers on
// the main thread. No network.
package com.facebook.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike the SDK class, which keeps fetched pictures in a cache, each call here opens and decodes
 * the URI anew on one shared worker thread, so requests run one at a time.
 */
public final class ImageDownloader {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ImageDownloader() {
    }

    public static void downloadAsync(final ImageRequest request) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                if (request.imageUri == null) {
                    error = new FileNotFoundException("No picture URI");
                } else {
                    try (InputStream stream = request.context.getContentResolver().openInputStream(request.imageUri)) {
                        bitmap = BitmapFactory.decodeStream(stream);
                    } catch (Exception e) {
                        error = e;
                    }
                }
                final ImageResponse response = new ImageResponse(bitmap, error);
                if (request.callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.callback.onCompleted(response);
                        }
                    });
                }
            }
        });
    }
}
