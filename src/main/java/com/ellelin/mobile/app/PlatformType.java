package com.ellelin.mobile.app;

/**
 * The platform the game runs on, which decides how a purchase is validated on the server.
 */
public enum PlatformType {
    Android("android"),
    Amazon("amazon"),
    Huawei("huawei"),
    iOS("ios"),
    Desktop("desktop");

    public final String type;

    PlatformType(String type) {
        this.type = type;
    }
}
