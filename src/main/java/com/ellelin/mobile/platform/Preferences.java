/*
 * Interface for keyed string and boolean settings; each read passes the default to use, and
 * removePreference drops a key.
 */
package com.ellelin.mobile.platform;

/**
 * Key-value settings kept between runs.
 */
public interface Preferences {
    void putBooleanPreference(String key, boolean value);

    void putStringPreference(String key, String value);

    void removePreference(String key);

    String getStringPreference(String key, String defaultValue);

    boolean getBooleanPreference(String key, boolean defaultValue);
}
