/*
 * Mutable holder for display size, dpi, density and the four safe-area insets; updateFrom merges a
 * newer reading into it and reports whether anything changed.
 */
package com.ellelin.mobile.api.device;

import unnamed.Assertions;

public class DisplayMetricsData {

    private int width;
    private int height;
    private int dpi;
    private float density;
    private int safeAreaBottom;
    private int safeAreaTop;
    private int safeAreaLeft;
    private int safeAreaRight;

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

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public int getSafeAreaBottom() {
        return safeAreaBottom;
    }

    public void setSafeAreaBottom(int safeAreaBottom) {
        this.safeAreaBottom = safeAreaBottom;
    }

    public int getSafeAreaTop() {
        return safeAreaTop;
    }

    public void setSafeAreaTop(int safeAreaTop) {
        this.safeAreaTop = safeAreaTop;
    }

    public int getSafeAreaLeft() {
        return safeAreaLeft;
    }

    public void setSafeAreaLeft(int safeAreaLeft) {
        this.safeAreaLeft = safeAreaLeft;
    }

    public int getSafeAreaRight() {
        return safeAreaRight;
    }

    public void setSafeAreaRight(int safeAreaRight) {
        this.safeAreaRight = safeAreaRight;
    }

    /**
     * Returns true if any field was overwritten. A zero width or height in data means "no value"
     * and keeps the current one, but dpi, density and the insets are copied even when zero. For
     * example, if this width is 1080, data width is 0 and dpi goes from 420 to 440, width stays
     * 1080, dpi becomes 440, and the result is true.
     */
    public boolean updateFrom(DisplayMetricsData data) {
        // Merging an object into itself counts as a caller error: the assertion fires and no
        // change is reported.
        if (this == data) {
            Assertions.fail();
            return false;
        }

        boolean hasChanged = false;

        if (data.width != 0 && this.width != data.width) {
            this.width = data.width;
            hasChanged = true;
        }

        if (data.height != 0 && this.height != data.height) {
            this.height = data.height;
            hasChanged = true;
        }

        if (this.dpi != data.dpi) {
            this.dpi = data.dpi;
            hasChanged = true;
        }

        // Density uses exact float comparison, so any difference, however small, counts as a
        // change.
        if (this.density != data.density) {
            this.density = data.density;
            hasChanged = true;
        }

        if (this.safeAreaBottom != data.safeAreaBottom) {
            this.safeAreaBottom = data.safeAreaBottom;
            hasChanged = true;
        }
        if (this.safeAreaTop != data.safeAreaTop) {
            this.safeAreaTop = data.safeAreaTop;
            hasChanged = true;
        }
        if (this.safeAreaLeft != data.safeAreaLeft) {
            this.safeAreaLeft = data.safeAreaLeft;
            hasChanged = true;
        }
        if (this.safeAreaRight != data.safeAreaRight) {
            this.safeAreaRight = data.safeAreaRight;
            hasChanged = true;
        }

        return hasChanged;
    }
}
