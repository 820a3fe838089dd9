// Stand-in for the ironSource LevelPlay mediation SDK (com.unity3d.mediation), which no registry serves.
package com.unity3d.mediation;

public final class LevelPlayInitError extends LevelPlayError {
    public LevelPlayInitError(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    @Override
    public String toString() {
        return "LevelPlayInitError(" + getErrorCode() + ", " + getErrorMessage() + ")";
    }
}
