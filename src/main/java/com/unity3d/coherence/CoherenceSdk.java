/*
 * Sets up the native side of the SDK by passing a Coherence object, made from the context and a
 * private SharedPreferences file, to native init. A zero handle is reported to Diagnostics, and
 * construction then fails with a NullPointerException.
 */
package com.unity3d.coherence;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.Diagnostics;

public final class CoherenceSdk {

    public static volatile CoherenceSdk instance;

    public final long nativeHandle;

    public final CoherenceAttributes attributes;

    public CoherenceSdk(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.unity3d.coherence.prefs", 0);
        Coherence coherence = new Coherence(context, prefs);
        nativeHandle = CoherenceBridge.init(coherence, "0.1.0", 2);
        if (nativeHandle == 0) {
            Diagnostics.print("unity_coherence_library_init returned null (source=2)");
            throw null;
        }
        attributes = new CoherenceAttributes(this);
    }
}
