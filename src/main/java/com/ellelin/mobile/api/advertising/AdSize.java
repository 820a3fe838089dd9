/*
 * Mutable holder of an ad's width, height, adaptive flag and description, set and read one field
 * at a time. Fields start at 0, 0, false and null, and nothing checks that width or height is
 * positive.
 */
package com.ellelin.mobile.api.advertising;

/**
 * Size of an ad that has one (banner-like formats).
 */
public class AdSize {
    private int width;
    private int height;
    private boolean adaptive;
    private String description;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean getAdaptive() {
        return adaptive;
    }

    public void setAdaptive(boolean adaptive) {
        this.adaptive = adaptive;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
