/*
 * Asks EGL for the first config with at least 8 bits per color channel, the settings' depth and
 * stencil sizes, and ES 2 rendering, and throws when none matches.
 */
package com.ellelin.mobile.android.render;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an RGB888 (or better) config with the depth and stencil sizes of the settings.
 */
public class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
    /**
     * EGL's renderable-type bit for OpenGL ES 2, which EGL10 does not define.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final RenderSettings settings;

    public ConfigChooser(RenderSettings settings) {
        this.settings = settings;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // Key/value pairs ended by EGL_NONE; EGL treats these sizes as minimums, so a deeper
        // buffer can still match.
        int[] attributes = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, settings.depthSize,
                EGL10.EGL_STENCIL_SIZE, settings.stencilSize,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE};
        // Only one slot is asked for, so the first config in EGL's own sort order wins.
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Fails both when the call itself fails and when it succeeds with zero matches.
        if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
            throw new IllegalArgumentException("No EGL config matches the render settings");
        }
        return configs[0];
    }
}
