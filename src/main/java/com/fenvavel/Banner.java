package com.fenvavel;

import android.graphics.Bitmap;

import java.net.URL;

/**
 * A product's banner as the cross promo server lists it: the image id and the cookie its cached
 * copy is kept under.
 */
public class Banner {
    private int id;
    private String cookie;

    public int getId() {
        return id;
    }

    public String getCookie() {
        return cookie;
    }

    public interface ImageListener {
        void onResponse(Bitmap image);

        void onFailure(VGLoadError error);
    }

    public interface ImageURLListener {
        void onResponse(URL url);

        void onFailure(VGLoadError error);
    }
}
