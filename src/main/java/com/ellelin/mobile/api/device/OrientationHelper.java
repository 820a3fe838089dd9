/*
 * Tracks two orientations separately: the physical one from sensor degrees and the interface one
 * from the default display's rotation. setListener starts both watches when a listener first
 * arrives and stops them when it is cleared; removeListener stops them only for the listener
 * currently held. A notification goes out only when one of the two values actually changes, and it
 * always carries both. setInterfaceOrientation separately turns an Orientation into an Activity's
 * requested orientation.
 */
package com.ellelin.mobile.api.device;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Follows the device orientation (sensor) and the interface orientation (display rotation) and
 * tells the listener when either changes. Sensor and display events are handed to the main
 * thread through SwitchingRunnable.
 */
public final class OrientationHelper {
    private final Context context;
    /**
     * Main-looper handler: the display listener is registered on it, and both callbacks post their
     * readings to it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DeviceRotationListener deviceRotationListener;
    private final DisplayRotationListener displayRotationListener = new DisplayRotationListener(this);
    private DeviceOrientationListener listener;
    /**
     * Stays UNKNOWN until the first sensor reading that is not ORIENTATION_UNKNOWN, because
     * fromDegrees returns the last value for flat readings.
     */
    private Orientation deviceOrientation = Orientation.UNKNOWN;
    /**
     * Cached display rotation, compared in onDisplayChanged so an unchanged rotation notifies no
     * one.
     */
    private Orientation interfaceOrientation;

    public OrientationHelper(Context context) {
        this.context = context;
        this.deviceRotationListener = new DeviceRotationListener(this, context);
        // Read at construction so the first notification already carries a real interface
        // orientation, even before any display event.
        this.interfaceOrientation = readInterfaceOrientation();
    }

    /**
     * One listener at a time; the sensor and display watches run only while one is set.
     */
    public void setListener(DeviceOrientationListener listener) {
        // Only null/non-null transitions touch the watches, so replacing one listener with another
        // never registers the display listener twice.
        boolean wasSet = this.listener != null;
        this.listener = listener;
        if (!wasSet && listener != null) {
            // Without a usable sensor only the display watch runs, and deviceOrientation stays
            // UNKNOWN.
            if (deviceRotationListener.canDetectOrientation()) {
                deviceRotationListener.enable();
            }
            displayManager().registerDisplayListener(displayRotationListener, handler);
        } else if (wasSet && listener == null) {
            deviceRotationListener.disable();
            displayManager().unregisterDisplayListener(displayRotationListener);
        }
    }

    public void removeListener(DeviceOrientationListener listener) {
        // A different or null argument leaves the current listener and both watches as they are.
        if (this.listener != null && this.listener.equals(listener)) {
            this.listener = null;
            deviceRotationListener.disable();
            displayManager().unregisterDisplayListener(displayRotationListener);
        }
    }

    public Orientation getInterfaceOrientation() {
        // Refreshes the cache as well, so a later onDisplayChanged reporting this same rotation
        // will not notify.
        interfaceOrientation = readInterfaceOrientation();
        return interfaceOrientation;
    }

    public static void setInterfaceOrientation(Activity activity, Orientation orientation) {
        activity.setRequestedOrientation(toRequestedOrientation(orientation));
    }

    /**
     * Null and UNKNOWN both give UNSPECIFIED, which leaves the choice to the system.
     */
    static int toRequestedOrientation(Orientation orientation) {
        if (orientation == null) {
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        switch (orientation) {
        case PORTRAIT:
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        case PORTRAIT_UPSIDE_DOWN:
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        case LANDSCAPE_LEFT:
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        case LANDSCAPE_RIGHT:
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        default:
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }

    /**
     * Sensor degrees: 0 upright, 90 left side up, 180 upside down, 270 right side up; within 45
     * degrees of each. ORIENTATION_UNKNOWN (flat) keeps the last orientation.
     */
    static Orientation fromDegrees(int degrees, Orientation last) {
        if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return last;
        }
        // Adding 45 centres each 90-degree band on its axis: 44 gives 89/90 = 0 (PORTRAIT), 45
        // gives 1 (LANDSCAPE_RIGHT), 300 gives 345/90 = 3 (LANDSCAPE_LEFT), and 350 gives 395/90 =
        // 4, which % 4 turns back to 0 (PORTRAIT).
        int quadrant = ((degrees + 45) / 90) % 4;
        switch (quadrant) {
        case 0:
            return Orientation.PORTRAIT;
        case 1:
            return Orientation.LANDSCAPE_RIGHT;
        case 2:
            return Orientation.PORTRAIT_UPSIDE_DOWN;
        default:
            return Orientation.LANDSCAPE_LEFT;
        }
    }

    private Orientation readInterfaceOrientation() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Rotation 90 maps to LANDSCAPE_LEFT and 270 to LANDSCAPE_RIGHT; any other value gives
        // UNKNOWN.
        switch (windowManager.getDefaultDisplay().getRotation()) {
        case Surface.ROTATION_0:
            return Orientation.PORTRAIT;
        case Surface.ROTATION_90:
            return Orientation.LANDSCAPE_LEFT;
        case Surface.ROTATION_180:
            return Orientation.PORTRAIT_UPSIDE_DOWN;
        case Surface.ROTATION_270:
            return Orientation.LANDSCAPE_RIGHT;
        default:
            return Orientation.UNKNOWN;
        }
    }

    private DisplayManager displayManager() {
        return (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    private void onDeviceRotation(int degrees) {
        Orientation orientation = fromDegrees(degrees, deviceOrientation);
        // A reading in the same band, or a flat reading, leaves the state alone and notifies no
        // one.
        if (orientation != deviceOrientation) {
            deviceOrientation = orientation;
            notifyListener();
        }
    }

    private void onDisplayChanged() {
        Orientation orientation = readInterfaceOrientation();
        if (orientation != interfaceOrientation) {
            interfaceOrientation = orientation;
            notifyListener();
        }
    }

    private void notifyListener() {
        // Read once into a local so the null check and the call use the same listener.
        DeviceOrientationListener current = listener;
        if (current != null) {
            // Sends both current values whichever one changed, so the listener always sees the
            // pair.
            current.onDeviceOrientationChanged(interfaceOrientation, deviceOrientation);
        }
    }

    /**
     * Sensor callback; runs on the sensor thread and moves the reading to the main thread.
     */
    static final class DeviceRotationListener extends OrientationEventListener {
        private final OrientationHelper helper;

        DeviceRotationListener(OrientationHelper helper, Context context) {
            super(context);
            this.helper = helper;
        }

        @Override
        public void onOrientationChanged(int degrees) {
            helper.handler.post(new SwitchingRunnable(degrees, 0, this));
        }

        static void handle(DeviceRotationListener listener, int degrees) {
            listener.helper.onDeviceRotation(degrees);
        }
    }

    static final class DisplayRotationListener implements DisplayManager.DisplayListener {
        private final OrientationHelper helper;

        DisplayRotationListener(OrientationHelper helper) {
            this.helper = helper;
        }

        /**
         * Added and removed displays are ignored; only changes are forwarded.
         */
        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
            helper.handler.post(new SwitchingRunnable(displayId, 1, this));
        }

        /**
         * displayId is not used: any display change makes the helper re-read the default display's
         * rotation.
         */
        static void handle(DisplayRotationListener listener, int displayId) {
            listener.helper.onDisplayChanged();
        }
    }
}
