// Stand-in for the ironSource LevelPlay mediation SDK (com.unity3d.mediation), which no registry serves.
package com.unity3d.mediation;

/**
 * Lacks the library's preset sizes such as BANNER; sizes come only from this public constructor.
 */
public final class LevelPlayAdSize {
    private final int width;
    private final int height;
    private final boolean adaptive;
    private final String description;

    public LevelPlayAdSize(int width, int height, boolean adaptive, String description) {
        this.width = width;
        this.height = height;
        this.adaptive = adaptive;
        this.description = description;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isAdaptive() {
        return adaptive;
    }

    public String getDescription() {
        return description;
    }
}
