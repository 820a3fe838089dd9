package com.fenvavel.native_app;

public final class R {
    /**
     * Private empty constructor.
     */
    private R() {
    }
}
