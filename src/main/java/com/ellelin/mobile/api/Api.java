package com.ellelin.mobile.api;

/**
 * A Java-side API of the app; haveSupport tells whether it serves the given API type.
 */
public interface Api {
    <T extends Api> boolean haveSupport(Class<T> api);
}
