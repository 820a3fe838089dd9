// Stand-in for the Helpshift support SDK's install failure on an OS it does not run on (no
// registry serves the SDK).
package com.helpshift;

public class UnsupportedOSVersionException extends Exception {
    public UnsupportedOSVersionException() {
        super("Helpshift does not support this Android version");
    }
}
