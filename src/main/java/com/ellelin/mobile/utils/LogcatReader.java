package com.ellelin.mobile.utils;

/**
 * Reader of the app's logcat output, held by AndroidGlView. Nothing reads through it yet.
 */
public class LogcatReader {
}
