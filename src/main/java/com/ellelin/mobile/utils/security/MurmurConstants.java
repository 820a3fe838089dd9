package com.ellelin.mobile.utils.security;

/**
 * Marker implemented by Murmur2.
 */
public interface MurmurConstants {
}
