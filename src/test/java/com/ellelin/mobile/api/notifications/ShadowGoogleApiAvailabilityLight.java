package com.ellelin.mobile.api.notifications;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Play services' availability check (robolectric.properties names it for every test): the real
 * answer (Robolectric has no Play services) unless a test sets the device to have them.
 */
@Implements(GoogleApiAvailabilityLight.class)
public class ShadowGoogleApiAvailabilityLight {
    /** Whether Play services are present; a test that sets it puts it back. */
    public static boolean present;

    @RealObject
    private GoogleApiAvailabilityLight real;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return present ? ConnectionResult.SUCCESS
                : reflector(Real.class, real).isGooglePlayServicesAvailable(context, minApkVersion);
    }

    @ForType(GoogleApiAvailabilityLight.class)
    private interface Real {
        @Direct
        int isGooglePlayServicesAvailable(Context context, int minApkVersion);
    }
}
