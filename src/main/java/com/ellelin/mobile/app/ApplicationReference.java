package com.ellelin.mobile.app;

/**
 * The application a Java-side API belongs to (NativeFileApi keeps one).
 */
public interface ApplicationReference {
}
