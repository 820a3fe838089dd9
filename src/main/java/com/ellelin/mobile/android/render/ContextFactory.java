/*
 * Creates a GL ES context whose client version comes from the settings, with no shared context,
 * and destroys contexts on request.
 */
package com.ellelin.mobile.android.render;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Creates the GL ES context of the version the settings ask for.
 */
public class ContextFactory implements GLSurfaceView.EGLContextFactory {
    /**
     * EGL's context-client-version attribute key, which EGL10 does not define.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    private final RenderSettings settings;

    public ContextFactory(RenderSettings settings) {
        this.settings = settings;
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        // With the default settings this asks for client version 2; the list must end with
        // EGL_NONE.
        int[] attributes = {EGL_CONTEXT_CLIENT_VERSION, settings.glEsVersion, EGL10.EGL_NONE};
        // EGL returns EGL_NO_CONTEXT when it cannot create the context.
        return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attributes);
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
    }
}
