// Stand-in for the ironSource LevelPlay mediation SDK (com.unity3d.mediation), which no registry serves.
package com.unity3d.mediation;

/**
 * The code and message an init or ad error of the stand-in carries.
 */
abstract class LevelPlayError {
    private final int errorCode;
    private final String errorMessage;

    LevelPlayError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
