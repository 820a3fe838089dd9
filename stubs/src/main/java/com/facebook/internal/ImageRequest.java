// Stand-in for the Facebook SDK's image loading (see com.facebook.FacebookSdk): one picture request.
package com.facebook.internal;

import android.content.Context;
import android.net.Uri;

public final class ImageRequest {
    public interface Callback {
        void onCompleted(ImageResponse response);
    }

    final Context context;
    final Uri imageUri;
    final Callback callback;
    /**
     * ImageDownloader in this stub never reads this flag or callerTag. The SDK's downloader uses
     * this flag to reuse a cached redirect for the URI.
     */
    final boolean allowCachedRedirects;
    final Object callerTag;

    private ImageRequest(Builder builder) {
        context = builder.context;
        imageUri = builder.imageUri;
        callback = builder.callback;
        allowCachedRedirects = builder.allowCachedRedirects;
        callerTag = builder.callerTag;
    }

    public static final class Builder {
        private final Context context;
        private final Uri imageUri;
        private Callback callback;
        private boolean allowCachedRedirects;
        private Object callerTag;

        public Builder(Context context, Uri imageUri) {
            this.context = context;
            this.imageUri = imageUri;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setAllowCachedRedirects(boolean allowCachedRedirects) {
            this.allowCachedRedirects = allowCachedRedirects;
            return this;
        }

        public Builder setCallerTag(Object callerTag) {
            this.callerTag = callerTag;
            return this;
        }

        public ImageRequest build() {
            return new ImageRequest(this);
        }
    }
}
