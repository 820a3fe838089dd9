// Stand-in for the Facebook SDK's image loading (see ImageDownloader): the decoded picture, or the
// error that stopped it.
package com.facebook.internal;

import android.graphics.Bitmap;

public final class ImageResponse {
    private final Bitmap bitmap;
    private final Exception error;

    ImageResponse(Bitmap bitmap, Exception error) {
        this.bitmap = bitmap;
        this.error = error;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Exception getError() {
        return error;
    }
}
