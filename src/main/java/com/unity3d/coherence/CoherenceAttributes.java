/*
 * Reads the common attributes as a byte array from native code, using the native handle of the
 * CoherenceSdk it was built with.
 */
package com.unity3d.coherence;

import unnamed.AttributesRequest;

public final class CoherenceAttributes {

    public final CoherenceSdk sdk;

    public CoherenceAttributes(CoherenceSdk sdk) {
        this.sdk = sdk;
    }

    public final byte[] getCommonAttributes(AttributesRequest request) {
        byte[] data = CoherenceBridge.getCommonAttributes(sdk.nativeHandle, 0, 0);
        return data;
    }
}
