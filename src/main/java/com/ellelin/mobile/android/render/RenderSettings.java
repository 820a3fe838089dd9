package com.ellelin.mobile.android.render;

/**
 * Frame pacing and the GL surface the engine renders into.
 */
public class RenderSettings {
    public long targetFps = 60;
    public int glEsVersion = 2;
    public int depthSize = 16;
    public int stencilSize = 8;
}
