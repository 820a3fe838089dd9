package com.ellelin.mobile.api.device;

// kind selects which orientation helper callback receives the argument
public final class SwitchingRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final int argument;

    public SwitchingRunnable(int argument, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * kind 0 goes to OrientationHelper.DeviceRotationListener and any other value to
     * OrientationHelper.DisplayRotationListener. target must
     * be of that type or the cast throws.
     */
    public final void run() {
        switch (kind) {
            case 0:
                OrientationHelper.DeviceRotationListener.handle((OrientationHelper.DeviceRotationListener) target, argument);
                break;
            default:
                OrientationHelper.DisplayRotationListener.handle((OrientationHelper.DisplayRotationListener) target, argument);
                break;
        }
    }
}
