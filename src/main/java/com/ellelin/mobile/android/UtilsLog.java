/*
 * Writes errors and warnings to the Android log under one fixed tag, with the caller's tag as a
 * prefix, so "Net" and "timeout" log "Net: timeout"; debug messages are discarded.
 */
package com.ellelin.mobile.android;

public class UtilsLog 
{
    private static final String TAG = "ellelin";
    
    public static void error(String tag, String message) 
    {
        android.util.Log.e(TAG, tag + ": " + message);
    }
    
    public static void warn(String tag, String message) 
    {
        android.util.Log.w(TAG, tag + ": " + message);
    }
    
    public static void debug(String tag, String message) 
    {
    }
}
