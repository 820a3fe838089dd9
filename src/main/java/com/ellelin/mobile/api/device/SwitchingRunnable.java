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
     * kind 0 goes to OrientationHelper$1 and any other value to OrientationHelper$2. target must
     * be of that type or the cast throws.
     */
    public final void run() {
        switch (kind) {
            case 0:
                OrientationHelper$1.handle((OrientationHelper$1) target, argument);
                break;
            default:
                OrientationHelper$2.handle((OrientationHelper$2) target, argument);
                break;
        }
    }
}
